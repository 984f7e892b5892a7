/*
 * Captures a request context, a logger, an e_2 instance, a header map and a JSON body at
 * construction. It replays them into the static e_2.a when invoke() runs, so the call can be
 * handed around as a Function0 and run on demand.
 */
package app.lazy;

import com.braze.communication.e_2;

import java.util.HashMap;
import java.util.Map;

import network.RequestContext;

import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class DeferredRequest implements Function0 {
	public final RequestContext                    context;
	public final com.braze.requests.util.d_2       logger;
	public final e_2                               requestQueue;
	public final Map   headers;
	public final JSONObject  body;

	public DeferredRequest(RequestContext context, com.braze.requests.util.d_2 logger, e_2 requestQueue, HashMap  headers, JSONObject body) {
		this.context      = context;
		this.logger       = logger;
		this.requestQueue = requestQueue;
		this.headers      = headers;
		this.body         = body;
	}

	public final Object invoke() {
		final e_2 communicationManager = requestQueue;
		RequestContext requestContext = this.context;
		com.braze.requests.util.d_2 requestLogger = this.logger;
		Map    priority = headers;
		// Arguments go in the order context, logger, queue, headers, body. The e_2 instance is
		// passed as an argument to a static method, not used as the receiver.
		return e_2.a(requestContext, requestLogger, communicationManager, priority, body);
	}
}
