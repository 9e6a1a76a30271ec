// Stand-in for the Rx wrapper of Google Maps (not served): the map once it is ready, and the
// camera's moves, as RxJava 1 Observables.
package booking.maps.rx;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import rx.Observable;

public class MapEvents {

    private final Observable<GoogleMap> map;

    public MapEvents(SupportMapFragment fragment) {
        map = Observable.<GoogleMap>create(subscriber -> fragment.getMapAsync(googleMap -> {
            subscriber.onNext(googleMap);
            subscriber.onCompleted();
        })).cache();
    }

    public Observable<GoogleMap> mapReady() {
        return map;
    }

    /** Each move of the camera; the map keeps one move listener, so the latest subscriber gets them. */
    public Observable<Void> cameraMoves() {
        return map.flatMap(googleMap -> Observable.<Void>create(subscriber ->
                googleMap.setOnCameraMoveListener(() -> subscriber.onNext(null))));
    }
}
