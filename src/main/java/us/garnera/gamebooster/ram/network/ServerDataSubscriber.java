/*
 * RxJava Observer that forwards each emitted string to an OnServerResponse callback, ignores
 * subscription and completion, and keeps the ServerDataRequest it was built with.
 */
package us.garnera.gamebooster.ram.network;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class ServerDataSubscriber implements Observer<String> {
    final ServerDataRequest request;
    final ServerDataRequest.OnServerResponse response;

    ServerDataSubscriber(ServerDataRequest request, ServerDataRequest.OnServerResponse response) {
        this.request = request;
        this.response = response;
    }

    /**
     * The Disposable is not kept, so this observer cannot cancel the request itself.
     */
    @Override
    public void onSubscribe(Disposable d) {

    }

    /**
     * Only values emitted without error reach the callback.
     */
    @Override
    public void onNext(String responseString) {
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
