/*
 * Shows the invitations in a RecyclerView with dividers and spacing, asks for more data as the
 * user scrolls, and adds a banner and an add button. The host sets presenter, which must be an
 * InvitationListActivity: the scroll listener asks that activity's presenter to refresh, and the
 * banner is handed to the same activity. If presenter is still null when the view is created, no
 * banner is shown, but it must be set before the first load-more event. The add button is shown
 * only when the location's permission type allows creating.
 */
package app.invitations;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.InvitationListActivity;
import com.sylemex.zalnovel.utils.ui.CustomLinearLayoutManager;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;

import java.util.List;

import app.decorations.ListItemDecoration;
import app.decorations.SpacingProvider;
import app.listeners.PreviousDayListener;
import app.utilities.AppUtils;
import app.utilities.ListItemModel;
import app.widgets.EndlessScrollListener;

/**
 * A fragment that lists invitations.
 */
public class InvitationListFragment extends Fragment  {

    /**
     * The recycler view.
     */
    public RecyclerView recyclerView;

    /**
     * Host screen; it is cast to InvitationListActivity wherever it is used.
     */
    public InvitationListView presenter;

    public EndlessScrollListener scrollListener;

    public List<Invitation> invitationList;

    public InvitationListFragment() {}

    @Override
    public final View onCreateView(
            @NonNull final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.fragment_invitations,
                container,
                false
        );
    }


    @Override
    public final void onViewCreated(
            @NonNull final View view,
            @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = view.findViewById(R.id.recyclerView);
        // Divider paint: a 2 px light gray line, anti-aliased.
        final var p = new Paint();
        p.setStrokeWidth(2);
        p.setColor(Color.LTGRAY);
        p.setAntiAlias(true);
        // 10 dp converted to pixels for the screen density, then truncated to int for the spacing
        // provider.
        final var dps = AppUtils.dpToPx(view.getContext(), 10);
        final var decorationBuilder = new ListItemDecoration.Builder(view.getContext());
        decorationBuilder.setPaint(p);
        decorationBuilder.spacing = new SpacingProvider((int) dps);
        this.recyclerView.addItemDecoration(new ListItemDecoration(decorationBuilder));
        final var m = new CustomLinearLayoutManager(view.getContext());
        m.scrollToPosition(0);
        this.recyclerView.setLayoutManager(m);
        // Every load-more event, whatever its page number, triggers a refresh on the activity's
        // presenter; the page is not passed on.
        this.scrollListener = new EndlessScrollListener(m) {
            @Override
            public final void loadMore(int page) {
                ((InvitationListActivity) presenter).presenter.refresh();
            }
        };
        this.recyclerView.addOnScrollListener(this.scrollListener);
        // The banner is built only with a presenter attached: three banner text resources and a
        // drawable, a PreviousDayListener built from 6 and the activity, and enabled set to false.
        if (this.presenter != null) {
            final var banner = new ListItemModel();
            banner.title = "invitations_banner";
            banner.iconRes = R.string.invitations_list_banner_webapp_line1;
            banner.backgroundRes = R.string.invitations_list_banner_webapp_line2;
            banner.textColor = R.drawable.icono_webapp_invitaciones_deg;
            banner.paddingDp = R.string.invitations_list_banner_webapp_line3;
            banner.clickListener = new PreviousDayListener(
                    6,
                    (InvitationListActivity) this.presenter
            );
            banner.enabled = false;
            ((InvitationListActivity) this.presenter).showBanner(banner);
        }

        // Button visibility follows the canCreate flag of the location's permission type; GONE
        // also frees the button's layout space.
        if (LocationPermissions.forPermissionType(
                Location.getPermissionTypeLocation(view.getContext())
        ).canCreate) {
            view.findViewById(R.id.floatingActionButton).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.floatingActionButton).setVisibility(View.GONE);
        }
    }
}
