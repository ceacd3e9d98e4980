package us.garnera.gamebooster.ram.network;

import e.a.b.b_2;

class ServerUrlSubscriber implements e.a.g_2<String> {
    final UrlShortener shortener;
    final ServerDataRequest.OnServerResponse response;

    ServerUrlSubscriber(UrlShortener shortener, ServerDataRequest.OnServerResponse response) {
        this.shortener = shortener;
        this.response = response;
    }

    @Override
    public void a(b_2 d) {

    }

    @Override
    public void a(String responseString) {
        response.onResponse(responseString);
    }

    @Override
    public void onError(Throwable e) {
        // Errors reach the same callback as successes and carry only the exception message, which
        // may be null.
        response.onResponse(e.getMessage());
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }

}
