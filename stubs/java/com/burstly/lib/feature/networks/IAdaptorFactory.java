// Stand-in for the Burstly mediation SDK's adaptor factory interface (not on any registry).
package com.burstly.lib.feature.networks;

import com.burstly.lib.component.IBurstlyAdaptor;

import java.util.Map;

public interface IAdaptorFactory {

	void initialize(Map<String, ?> params) throws IllegalArgumentException;

	IBurstlyAdaptor createAdaptor(Map<String, ?> params);

	void destroy();
}
