/*
 * Mutable booking as it is built and tracked. The screen sets its service, stops, time, payment
 * and extras, while the fields the service fills (remote id, status, driver, eta, rating) are only
 * read here. Setting the service resets the extras from that service's list. The stop list keeps
 * the pickup at index 0. The time is stored as a nullable Date and wrapped in a new BookingDate on
 * every read. The whole object is serialized through ParcelableModel, so every field type must be
 * serializable.
 */
package com.valmelia.booking.lib.model;

import com.valmelia.booking.lib.services.BookingBusinessLogic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A booking: its service, its stops (the pickup first), the time (none for as soon as possible)
 * and, for an airport pickup, the hold-off after landing and the flight.
 */
public class Booking extends ParcelableModel {

    private Long remoteId;
    private String status;
    private BookingService serviceRecord;
    private final List<BookingStop> stops = new ArrayList<>();
    private Date date;
    private int holdOffTime;
    private boolean linked;
    private String flightNumber;
    /**
     * Each new booking starts with whatever method BookingBusinessLogic reports as the default
     * when the booking is constructed.
     */
    private MethodOfPayment methodOfPayment = BookingBusinessLogic.getDefaultMethodOfPayment();
    private String notes;
    /**
     * A booking starts with one passenger.
     */
    private int passengers = 1;
    private Passenger booker;
    private double price;
    private String paymentReceiptId;
    /**
     * Null until a service is set; getBookingExtras hides the null by returning a fresh empty
     * list.
     */
    private ArrayList<BookingExtra> bookingExtras;
    private Voucher voucher;
    private final List<Reference> references = new ArrayList<>();
    private double loyaltyCardAmount;
    private String driverName;
    private String vehicle;
    private String registration;
    private Integer eta;
    private boolean ready;
    private String paymentUrl;
    private Float rating;
    private byte[] driverPhoto;

    /** Null until the service holds the booking. */
    public Long getRemoteId() {
        return remoteId;
    }

    public String getStatus() {
        return status;
    }

    public BookingService getServiceRecord() {
        return serviceRecord;
    }

    /** The extras the new service offers start uncounted. */
    public void setServiceRecord(BookingService serviceRecord) {
        this.serviceRecord = serviceRecord;
        // Copies the list into a new ArrayList, so adding or removing extras here leaves the
        // service's list untouched. The BookingExtra objects themselves are shared, so counts set
        // on them also show through the service record.
        this.bookingExtras = serviceRecord == null ? null : new ArrayList<>(serviceRecord.getExtras());
    }

    /** The extras the service offers, each with how many the booking asks for. */
    public ArrayList<BookingExtra> getBookingExtras() {
        // With no stored list, the empty list returned is a new one on each call, so anything
        // added to it is not kept; use setBookingExtras to store a list.
        return bookingExtras == null ? new ArrayList<>() : bookingExtras;
    }

    public void setBookingExtras(ArrayList<BookingExtra> bookingExtras) {
        this.bookingExtras = bookingExtras;
    }

    /** The promo voucher applied, or null. */
    public Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }

    /** The booking's references, one for each type of the account. */
    public List<Reference> getReferences() {
        // The list is live: callers add and remove references on it directly.
        return references;
    }

    /** The part of the fare paid from the loyalty card. */
    public double getLoyaltyCardAmount() {
        return loyaltyCardAmount;
    }

    public void setLoyaltyCardAmount(double loyaltyCardAmount) {
        this.loyaltyCardAmount = loyaltyCardAmount;
    }

    public List<BookingStop> getStops() {
        return stops;
    }

    public BookingStop getPickupStop() {
        // Null when no stop has been set.
        return stops.isEmpty() ? null : stops.get(0);
    }

    /** Puts the pickup first and drops the stops chosen after the old one. */
    public void setPickupStop(BookingStop stop) {
        stops.clear();
        stops.add(stop);
    }

    public BookingDate getDate() {
        // A null date gives an ASAP BookingDate stamped with the time of this call, so two reads
        // of an ASAP booking give different dates.
        return new BookingDate(date);
    }

    public void setTime(BookingDate bookingDate, int holdOffTime, boolean linked, String flightNumber) {
        // ASAP is stored as a null date, so the time the ASAP choice was made is lost. A null
        // bookingDate is treated the same way.
        this.date = bookingDate == null || bookingDate.isAsap() ? null : bookingDate.getDate();
        this.holdOffTime = holdOffTime;
        this.linked = linked;
        this.flightNumber = flightNumber;
    }

    public int getHoldOffTime() {
        return holdOffTime;
    }

    public boolean isLinked() {
        return linked;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public MethodOfPayment getMethodOfPayment() {
        return methodOfPayment;
    }

    public void setMethodOfPayment(MethodOfPayment methodOfPayment) {
        this.methodOfPayment = methodOfPayment;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getPassengers() {
        return passengers;
    }

    public void setPassengers(int passengers) {
        this.passengers = passengers;
    }

    public Passenger getBooker() {
        return booker;
    }

    public void setBooker(Passenger booker) {
        this.booker = booker;
    }

    /** The fare the service quoted for the booking as it is now. */
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /** The pre-authorisation that pays a card booking; null for a booking not paid by card. */
    public String getPaymentReceiptId() {
        return paymentReceiptId;
    }

    public void setPaymentReceiptId(String paymentReceiptId) {
        this.paymentReceiptId = paymentReceiptId;
    }

    /** The driver the service sent; null until one is found. */
    public String getDriverName() {
        return driverName;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getRegistration() {
        return registration;
    }

    /** Minutes until the driver reaches the pickup; null when no driver is on the way. */
    public Integer getEta() {
        return eta;
    }

    /** True once the passenger told the driver they are ready. */
    public boolean isReady() {
        return ready;
    }

    /** Where the payment of the booking can be put right; null while it has no problem. */
    public String getPaymentUrl() {
        return paymentUrl;
    }

    public byte[] getDriverPhoto() {
        return driverPhoto;
    }

    /** The stars the passenger gave the journey; null until rated. */
    public Float getRating() {
        return rating;
    }
}
