/*
 * Fetches the current user's organisation, main position and roles by calling the user service
 * with the access token, tenant id and account, then turning the untyped map payload into
 * persistence objects. Each of the three methods follows the same path: throw on a failed result,
 * read one key from the data map, and convert it. The conversion is done either with Hutool or
 * with Jackson, chosen on every call by AuthorizationConfig.isConvertEnabled().
 */
package com.lc.ibps.web.context;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.map.MapUtil;

import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.web.context.IRequestContext;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.server.provider.IUserService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyRolePo;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;
import com.lc.ibps.org.party.persistence.entity.PartyPositionPo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class RequestContextImpl implements IRequestContext {

    /**
     * Both dependencies are lazy, so Spring injects a proxy and the real bean is resolved on first
     * use rather than at start-up.
     */
    @Autowired 
    @Lazy
    private IUserService userService;
    
    @Autowired
    @Lazy
    protected AuthorizationConfig authorizationConfig;

    @Override
    public PartyEntity requestOrgContext(final String currentAccessToken, final String currentTenantId, final String currentUserAccount) {
    	APIResult<Map<String, Object>> contextResult = userService.orgContext(currentAccessToken, currentTenantId, currentUserAccount); 
		// A failed result is rethrown with the service's own state code and cause instead of
		// returning null, so no partial context reaches the caller.
		if(contextResult.isFailed()) {
			throw new NotRequiredI18nException(contextResult.getState(), contextResult.getCause());
		}
		
		Map<String, Object> data = contextResult.getData();
		
		PartyOrgPo org = null;
		// With conversion enabled, Hutool converts the raw "org" entry to PartyOrgPo and yields
		// null when the key is absent; otherwise Jackson maps the object onto PartyOrgPo.
		if(authorizationConfig.isConvertEnabled()) {
			org = MapUtil.get(data, "org", PartyOrgPo.class);
		} else {
			Object orgObject = data.get("org");
			org = JacksonUtil.getDTOByObject(orgObject, PartyOrgPo.class);
		}
		return org;
    }

	@Override
	public PartyEntity requestPositionContext(final String currentAccessToken, final String currentTenantId, final String currentUserAccount) {
		APIResult<Map<String, Object>> contextResult = userService.positionContext(currentAccessToken, currentTenantId, currentUserAccount); 
		if(contextResult.isFailed()) {
			throw new NotRequiredI18nException(contextResult.getState(), contextResult.getCause());
		}
		
		Map<String, Object> data = contextResult.getData();
		
		PartyPositionPo position = null;
		if(authorizationConfig.isConvertEnabled()) {
			// Only the "mainPosition" key is read, so a single main position is returned, not a
			// list of positions.
			position = MapUtil.get(data, "mainPosition", PartyPositionPo.class);
		} else {
			Object mainPositionObject = data.get("mainPosition");
			position = JacksonUtil.getDTOByObject(mainPositionObject, PartyPositionPo.class);
		}
		return position;
	}
	
	@Override
	public Object requestRoleContext(final String currentAccessToken, final String currentTenantId, final String currentUserAccount) {
		APIResult<Map<String, Object>> contextResult = userService.roleContext(currentAccessToken, currentTenantId, currentUserAccount); 
		if(contextResult.isFailed()) {
			throw new NotRequiredI18nException(contextResult.getState(), contextResult.getCause());
		}
		
		Map<String, Object> data = contextResult.getData();
		
		Object roleObject = data.get("role");
		List<DefaultPartyRolePo> roles = null;
		if(authorizationConfig.isConvertEnabled()) {
			// This is an unchecked cast to a list of maps; each map is then converted to
			// DefaultPartyRolePo one by one. When BeanUtils reports the list as empty, roles stays
			// null rather than becoming an empty list.
			List<Map<String, Object>> roleMaps = (List<Map<String, Object>>)roleObject;
			if(BeanUtils.isNotEmpty(roleMaps)) {
				roles = new ArrayList<>();
				for(final Map<String, Object> roleMap : roleMaps) {
					roles.add(Convert.convert(DefaultPartyRolePo.class, roleMap));
				}
			}
		} else {
			// The Jackson path converts the whole list in one call; either way the result is
			// returned as Object, as the interface declares.
			roles = JacksonUtil.getDTOListByObject((List<?>)roleObject, DefaultPartyRolePo.class);
		}
		return roles;
	}
}
