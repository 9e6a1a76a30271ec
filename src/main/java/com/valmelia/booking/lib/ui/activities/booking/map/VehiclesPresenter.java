/*
 * Turns each point from the availability stream into a vehicle lookup. Each result goes both to
 * the view and to a BehaviorSubject that other code can observe. onCreate and init must run before
 * onStart, which subscribes; onStop drops the subscription.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.model.VehicleInfo;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.utils.LatLng2;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * While the screen is started, shows the vehicles near each point the availability was checked
 * at.
 */
@InjectViewState
public class VehiclesPresenter extends MvpPresenter<PickupScreenView> {

    /**
     * A BehaviorSubject, so a late subscriber gets the last list at once.
     */
    private final BehaviorSubject<List<VehicleInfo>> vehicles = BehaviorSubject.create();
    private Observable<LatLng2> availabilityUpdates;
    private WsClient wsClient;
    private Subscription subscription;

    public void onCreate(Observable<LatLng2> availabilityUpdates) {
        this.availabilityUpdates = availabilityUpdates;
    }

    public void init(WsClient wsClient) {
        this.wsClient = wsClient;
    }

    public Observable<List<VehicleInfo>> getVehiclesObservable() {
        return vehicles;
    }

    public void onStart() {
        // Drops any earlier subscription first, so two onStart calls do not run two lookup chains.
        onStop();
        // switchMap drops a lookup still pending when a newer point arrives. A failed lookup ends
        // as empty, so the outer stream goes on with the next point.
        subscription = availabilityUpdates
                .switchMap(point -> wsClient.findVehiclesAsObservable(point.latitude, point.longitude)
                        .subscribeOn(Schedulers.io())
                        .onErrorResumeNext(Observable.empty()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    vehicles.onNext(list);
                    getViewState().showVehicles(list);
                });
    }

    public void onStop() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
