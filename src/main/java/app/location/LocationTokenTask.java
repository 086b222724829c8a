/*
 * Handles a token with blocking lookups inside run, with kind choosing what the token is: 0 a card
 * code, 1 an invitation code, any other value the name of a new location. Work that reaches the
 * screen is posted to the main looper as small task objects, except the activity restart after a
 * location is created. Each failure is printed and mapped to its own posted task, so every outcome
 * ends in exactly one follow-up step.
 */
package app.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.sentiolibrary.managers.CardManager;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;

import java.util.Objects;

import org.json.JSONException;

import app.data.CardInfo;
import app.clockin.StatusPostTask;
import util.ActionType;

public final class LocationTokenTask implements Runnable {
    public final int kind;
    public final String token;
    public final LocationMainPresenter presenter;

    public LocationTokenTask(LocationMainPresenter presenter_, String token_, int kind) {
        this.kind = kind;
        presenter = presenter_;
        token = token_;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                // The presenter's view also serves as the Context for the repository and the
                // managers.
                LocationMainHost activity_ = presenter.view;
                try {
                    CardInfo card_ = presenter.locationRepository.getCardTypeByCode((Context) activity_, token);
                    // ActionType.ordinal maps the card type to a number: 2 loads locations by
                    // permission, 3 and 5 go to the presenter's scan and tap handlers, 4 treats
                    // the card as an invitation, and any other value does nothing.
                    switch (ActionType.ordinal(card_.type)) {
                        case 2 -> {
                            presenter.loadLocationsByPermission(card_);
                        }
                        case 3 -> {
                            presenter.handleCardScan(card_);
                        }
                        case 4 -> {
                            // Starts a new kind 1 task on its own thread and passes the card's
                            // code rather than the original token.
                            new Thread(new LocationTokenTask(presenter, card_.code, 1)).start();
                        }
                        case 5 -> presenter.onCardTapped(card_);
                    }
                } catch (CardManager.UnknownErrorException | CardManager.WrongCodeException |
                         JSONException e) {
                    e.printStackTrace();
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Throws NullPointerException before posting if the presenter has no view.
                    Objects.requireNonNull(activity_);
                    handler.post(new LocationActionRunnable(activity_, 0));
                }
            }
            case 1 -> {
                LocationMainHost activity_ = presenter.view;
                try {
                    ZalnovelRepository repository = presenter.locationRepository;
                    Context context = (Context) activity_;
                    repository.getClass();
                    // validate either returns the invitation or throws one of the exceptions
                    // caught below, and each of those posts a different task.
                    Invitation invitation_ = InvitationManager.getInstance(context).validate(token);
                    new Handler(Looper.getMainLooper()).post(new InvitationRunnable(presenter, invitation_, 0));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON failures and unknown errors post the same PresenterTask code, 4.
                    new Handler(Looper.getMainLooper()).post(new PresenterTask(presenter, 4));
                } catch (InvitationManager.InvitationNotExistsException e) {
                    e.printStackTrace();
                    Handler handler = new Handler(Looper.getMainLooper());
                    Objects.requireNonNull(activity_);
                    handler.post(new StatusPostTask(12, activity_));
                } catch (InvitationManager.UserAlreadyHasAnInvitationException e) {
                    e.printStackTrace();
                    Handler handler = new Handler(Looper.getMainLooper());
                    Objects.requireNonNull(activity_);
                    handler.post(new LocationActionTask(activity_, 0));
                } catch (InvitationManager.UnknownErrorException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new PresenterTask(presenter, 4));
                }
            }
            default -> {
                LocationMainHost activity_ = presenter.view;
                ZalnovelRepository myAppRepository = presenter.locationRepository;
                try {
                    Context context = (Context) activity_;
                    myAppRepository.getClass();
                    // The token is the new location's name; a name already in use ends in
                    // DuplicateLocationNameException.
                    Location location_ = LocationManager.getInstance(context).createLocation(token);
                    location_.userSettings = new Location.UserSettings();
                    // The creator gets owner settings, and the location is cached locally before
                    // it is made the default location.
                    location_.userSettings.permissionType = Location.UserSettings.PermissionType.OWNER;
                    location_.cache((Context) activity_);
                    new Bundle().putBoolean("created", true);
                    myAppRepository.setDefaultLocation((Context) activity_, location_.uid);
                    presenter.restartLocationActivity();
                } catch (LocationManager.DuplicateLocationNameException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new JsonErrorCallback(presenter, 2));
                } catch (JSONException | LocationManager.UnknownErrorException e2) {
                    e2.printStackTrace();
                    // JSON and unknown errors post code 3, which is distinct from the
                    // duplicate-name code 2.
                    new Handler(Looper.getMainLooper()).post(new LocationMainPresenterTask(presenter, 3));
                }
            }
        }
    }
}
