package us.garnera.gamebooster.ram.network;

import e.a.b.b_2;

class ReferrerSubscriber implements e.a.g_2<String> {
    final ServerDataRequest request;
    final ServerDataRequest.OnServerResponse response;

    ReferrerSubscriber(ServerDataRequest request, ServerDataRequest.OnServerResponse response) {
        this.request = request;
        this.response = response;
    }

    @Override
    public void a(b_2 d) {

    }

    /**
     * Only values emitted without error reach the callback.
     */
    @Override
    public void a(String responseString) {
        response.onResponse(responseString);
    }

    @Override
    public void onError(Throwable e) {
        // Failures are printed and dropped, so OnServerResponse is never called when the request
        // fails.
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }

}
