/*
 * Turns an access token into a map of variables: JwtUtil.verify receives the token together with
 * the secret, keys and issuer taken from the two config objects, and the returned context fills
 * flat identity fields plus a nested "context" map. Only the user object is carried into the
 * nested map; every other nested entry is present but null.
 */
package com.lc.ibps.cloud.oauth.client.utils;

import com.google.common.collect.Maps;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.cloud.oauth.entity.ContextDTO;
import com.lc.ibps.cloud.oauth.jwt.JwtUtil;
import com.lc.ibps.cloud.oauth.server.config.TokenConfig;
import com.lc.ibps.cloud.oauth.server.config.UserConfig;

import java.util.Map;

/**
 * jwt解析工具类
 */
public class JwtDataUtil {

    /**
     * 校验访问令牌并根据其中的上下文生成环境变量
     */
    public static Map<String, Object> createVars(String accessToken, UserConfig userConfig, TokenConfig tokenConfig) {
        // Both config objects must be fully populated; in particular getClientEncrypt() must not
        // return null, since three keys are read from it.
        ContextDTO contextDTO = JwtUtil.verify(tokenConfig.getJwtSecret(), userConfig.getClientEncrypt().getIvKey(), userConfig.getClientEncrypt().getPrimaryKey(), userConfig.getClientEncrypt().getPublicKey(), accessToken, tokenConfig.getIssuer(), tokenConfig.getSecret());

        Map<String, Object> vars = Maps.newHashMap();
        vars.put("grant.type", contextDTO.getGrantType());
        vars.put("clientId", contextDTO.getClientId());
        // When the context has no user object, username falls back to the client id, while mobile
        // and email become null.
        vars.put("username", BeanUtils.isNotEmpty(contextDTO.getUserPo()) ? contextDTO.getUserPo().getAccount() : contextDTO.getClientId());
        vars.put("mobile", BeanUtils.isNotEmpty(contextDTO.getUserPo()) ? contextDTO.getUserPo().getMobile() : null);
        vars.put("email", BeanUtils.isNotEmpty(contextDTO.getUserPo()) ? contextDTO.getUserPo().getEmail() : null);

        Map<String, Object> data = Maps.newHashMap();
        data.put("user", contextDTO.getUserPo());
        // These keys are stored with null values, so containsKey is true for each of them while
        // get returns null.
        data.put("isTenantAdmin", null);
        data.put("tenantId", null);
        data.put("mainTenant", null);
        data.put("tenants", null);
        data.put("employee", null);
        data.put("org", null);
        data.put("mainPosition", null);
        data.put("positions", null);
        data.put("role", null);
        data.put("systemId", null);
        vars.put("context", data);
        return vars;
    }

}
