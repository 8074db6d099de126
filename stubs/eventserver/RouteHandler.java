// Stand-in event server (stands in for the event's REST server): one endpoint's code.
package eventserver;

/**
 * Computes the reply to a request from the server state. Runs while the state is locked.
 */
public interface RouteHandler {
    Reply handle(Request request);
}
