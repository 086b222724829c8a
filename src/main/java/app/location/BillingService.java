/*
 * Wraps five billing and payment-method calls to the backend as blocking methods. Each method
 * builds a request, hands it to the queue on MainApplication.instance, then waits on a one-element
 * Pair array until the request's success or error listener stores a result in slot 0 and notifies.
 * A static method on PaymentsManager or LocationManager then interprets that pair. The array is
 * the only state shared between the caller and the listeners, and each call creates a new one.
 * Every method blocks, so callers must run on a thread other than the one that delivers the
 * listener callbacks, or the wait never ends.
 */
package app.location;

import android.content.Context;
import android.util.Pair;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.PaymentsManager;

import app.callback.DeviceResponseHandler;
import app.callback.LinkResponseHandler;
import app.callback.ResponseHandler;
import app.data.BusinessDetails;
import app.data.LocationBillingData;
import app.requests.BillingInfoRequest;
import app.requests.LocationBillingUpdateRequest;
import app.requests.CardPaymentSource;
import app.requests.PaymentsConfirmJsonRequest;
import app.requests.PaymentsJsonRequest;
import app.requests.LocationBillingInfoErrorListener;
import app.requests.LocationBillingUpdateErrorListener;
import app.requests.PairResponseListener;
import app.requests.PaymentMethodDeleteJsonRequest;
import app.requests.PaymentMethodDeleteErrorListener;
import app.requests.PaymentsConfirmSetupIntentErrorListener;
import app.requests.PaymentsSetupIntentErrorListener;
import app.triggers.UploadHelper;
import database.MainApplication;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingService {

   /**
    * Posts the location uid and setup intent id as a JSON body to confirm_setup_intent and returns
    * the payment method parsed from the reply. A JSONException while building the body is rethrown
    * as PaymentsManager.UnknownErrorException.
    */
   public final CardPaymentSource confirmSetupIntent(Context context, String locUid, String setupIntentId) throws PaymentsManager.UnknownErrorException, PaymentsManager.MaxPaymentMethodsReachedException {
      PaymentsManager manager = PaymentsManager.getInstance(context);

      try {
         // Slot 0 stays null until a listener fills it; both the success handler and the error
         // listener get this same array, so either can publish the result and notify on it.
         Pair[] pairs = new Pair[1];
         JSONObject json = new JSONObject();
         json.put("loc_uid", locUid);
         json.put("setup_intent_id", setupIntentId);
         PaymentsConfirmJsonRequest request = new PaymentsConfirmJsonRequest(manager,
                 manager.context.getString(R.string.api_url) + "/api/1.0/payments/payment_methods/confirm_setup_intent",
                 json, new ResponseHandler(pairs, 9), new PaymentsConfirmSetupIntentErrorListener(manager.context, pairs));
         MainApplication.instance.enqueue(request);
         // Blocks until one of the listeners stores the result and notifies
         synchronized(pairs) {
            try {
               // Checking the slot under the lock prevents a lost wakeup: if the reply was stored
               // before this block was entered, the loop never waits. The loop also absorbs
               // spurious wakeups.
               while (pairs[0] == null) {
                  pairs.wait();
               }
            } catch (InterruptedException e) {
               e.printStackTrace();
               // An interrupt is turned into a (-1, null) pair, so the parser below sees a failure
               // code instead of a null slot.
               pairs[0] = new Pair<>(-1, null);
            }

            return PaymentsManager.parsePaymentMethod(pairs[0]);
         }
      } catch (JSONException e) {
         e.printStackTrace();
         throw new PaymentsManager.UnknownErrorException(e);
      }
   }

   /**
    * Same blocking pattern as confirmSetupIntent, but the body carries only loc_uid and the reply
    * is parsed as a setup intent.
    */
   public final UploadHelper createSetupIntent(Context context, String locUid) throws PaymentsManager.UnknownErrorException, PaymentsManager.MaxPaymentMethodsReachedException {
      PaymentsManager manager = PaymentsManager.getInstance(context);

      try {
         Pair[] pairs = new Pair[1];
         JSONObject json = new JSONObject();
         json.put("loc_uid", locUid);
         PaymentsJsonRequest request = new PaymentsJsonRequest(manager,
                 manager.context.getString(R.string.api_url) + "/api/1.0/payments/payment_methods/create_setup_intent",
                 json, new DeviceResponseHandler(pairs, 8), new PaymentsSetupIntentErrorListener(manager.context, pairs));
         MainApplication.instance.enqueue(request);
         synchronized(pairs) {
            try {
               while (pairs[0] == null) {
                  pairs.wait();
               }
            } catch (InterruptedException e) {
               e.printStackTrace();
               pairs[0] = new Pair<>(-1, null);
            }

            return PaymentsManager.parseSetupIntent(pairs[0]);
         }
      } catch (JSONException e) {
         e.printStackTrace();
         throw new PaymentsManager.UnknownErrorException(e);
      }
   }

   /**
    * Fetches billing details for one location. The uid travels in the query string instead of a
    * body, and the reply goes to LocationManager.parseLocationDetails.
    */
   public final BusinessDetails fetchBillingInfo(Context context, String locUid) throws LocationManager.UnknownErrorException, LocationManager.LocationNotExistException {
      LocationManager manager = LocationManager.getInstance(context);
      Pair[] pairs = new Pair[1];
      StringBuilder builder = new StringBuilder();
      // String.format fills the %1$s placeholder with locUid, so for "L42" the query becomes
      // loc_uid=L42.
      String url = String.format(androidx.compose.ui.platform.StringHelpers.stringWithSuffix(manager.context, R.string.api_url, builder,
              "/api/1.0/location/billing/info?loc_uid=%1$s"), locUid);
      BillingInfoRequest request = new BillingInfoRequest(manager, url, new PairResponseListener(pairs, 7), new LocationBillingInfoErrorListener(manager.context, pairs));
      MainApplication.instance.enqueue(request);
      synchronized(pairs) {
         try {
            while (pairs[0] == null) {
               pairs.wait();
            }
         } catch (InterruptedException e) {
            e.printStackTrace();
            pairs[0] = new Pair<>(-1, null);
         }

         return LocationManager.parseLocationDetails(pairs[0]);
      }
   }

   /**
    * Deletes one payment method whose id is the last URL segment; id "pm_1" gives
    * .../payments/payment_methods/pm_1. Nothing is returned, and the reply is only passed to
    * checkDeletePaymentMethodResponse.
    */
   public final void deletePaymentMethod(Context context, String paymentMethodId) throws PaymentsManager.UnknownErrorException, PaymentsManager.PaymentMethodNotExistException {
      PaymentsManager manager = PaymentsManager.getInstance(context);
      Pair[] pairs = new Pair[1];

      String url = manager.context.getString(R.string.api_url) + "/api/1.0/payments/payment_methods/" + paymentMethodId;
      PaymentMethodDeleteJsonRequest request = new PaymentMethodDeleteJsonRequest(manager, url, new account.PairResponseListener(pairs, 9), new PaymentMethodDeleteErrorListener(manager.context, pairs));

      MainApplication.instance.enqueue(request);
      synchronized (pairs) {
         try {
            while (pairs[0] == null) {
               pairs.wait();
            }
         } catch (InterruptedException exception) {
            exception.printStackTrace();
            pairs[0] = new Pair<>(-1, null);
         }

         PaymentsManager.checkDeletePaymentMethodResponse(pairs[0]);
      }
   }

   /**
    * Sends a partial update. loc_uid is always sent, and each LocationBillingData field is
    * included only when non-null, so null fields are left out instead of being sent as null. With
    * only name "Cafe" set, the body is {"loc_uid": ..., "name": "Cafe"}.
    */
   public final BusinessDetails updateBillingInfo(Context context, String locUid, LocationBillingData callback) throws LocationManager.UnknownErrorException, LocationManager.LocationNotExistException {
      LocationManager manager = LocationManager.getInstance(context);

      Pair[] pairs = new Pair[1];

      JSONObject json = new JSONObject();
      try {
         json.put("loc_uid", locUid);

         if (callback.name != null) {
            json.put("name", callback.name);
         }

         if (callback.taxNumber != null) {
            json.put("tax_number", callback.taxNumber);
         }

         if (callback.streetAddress != null) {
            json.put("street_address", callback.streetAddress);
         }

         if (callback.postalCode != null) {
            json.put("postal_code", callback.postalCode);
         }

         if (callback.city != null) {
            json.put("city", callback.city);
         }

         if (callback.state != null) {
            json.put("state", callback.state);
         }

         if (callback.country != null) {
            json.put("country", callback.country);
         }

         if (callback.phoneNumber != null) {
            json.put("phone_number", callback.phoneNumber);
         }
      } catch (JSONException exception) {
         exception.printStackTrace();
         // This throws before anything is enqueued, so no request goes out.
         throw new LocationManager.UnknownErrorException(exception);
      }

      String url = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(manager.context, R.string.api_url, new StringBuilder(),
              "/api/1.0/location/billing/update");
      LocationBillingUpdateRequest request = new LocationBillingUpdateRequest(manager, url, json, new LinkResponseHandler(pairs, 8), new LocationBillingUpdateErrorListener(manager.context, pairs));

      MainApplication.instance.enqueue(request);

      synchronized (pairs) {
         try {
            while (pairs[0] == null) {
               pairs.wait();
            }
         } catch (InterruptedException exception) {
            exception.printStackTrace();

            // Same (-1, null) failure pair as the other methods, handed to parseLocationInfo.
            Integer failure = -1;
            pairs[0] = new Pair<>(failure, null);
         }

         return LocationManager.parseLocationInfo(pairs[0]);
      }
   }
}
