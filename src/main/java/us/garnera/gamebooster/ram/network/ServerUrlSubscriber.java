/*
 * Observer that hands each short-link result from UrlShortener to the OnServerResponse callback.
 * It runs on the thread the chain observes on, which UrlShortener sets to the main thread.
 */
package us.garnera.gamebooster.ram.network;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class ServerUrlSubscriber implements Observer<String> {
    final UrlShortener shortener;
    final ServerDataRequest.OnServerResponse response;

    ServerUrlSubscriber(UrlShortener shortener, ServerDataRequest.OnServerResponse response) {
        this.shortener = shortener;
        this.response = response;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    /**
     * Called once for each successful response body, with the raw text unparsed.
     */
    @Override
    public void onNext(String responseString) {
        response.onResponse(responseString);
    }

    @Override
    public void onError(Throwable e) {
        // Errors reach the same callback as a null result, which InviteFragment neither shows nor
        // caches.
        response.onResponse(null);
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }

}
