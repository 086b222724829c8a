/*
 * Shows invitations in a RecyclerView with the same divider and spacing setup as
 * InvitationListFragment, but without scroll paging, banner or add button. Once the view exists,
 * it reads the list presenter from the host activity and starts an InvitationLoadTask with 0 on a
 * new thread.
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

import app.decorations.ListItemDecoration;
import app.decorations.SpacingProvider;
import app.utilities.AppUtils;

public class InvitationsFragment extends Fragment {

    /**
     * The recycler view.
     */
    public RecyclerView recyclerView;

    /**
     * Must be set to an InvitationListActivity before onViewCreated, where its presenter is read
     * without a null check.
     */
    public InvitationListView presenter;


    public InvitationsFragment() {}


    @Override
    public final View onCreateView(
            @NonNull final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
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
        final var p = new Paint();
        p.setStrokeWidth(2);
        p.setColor(Color.LTGRAY);
        p.setAntiAlias(true);
        // 10 dp converted to pixels for the screen density and truncated to int.
        final var dps = AppUtils.dpToPx(view.getContext(), 10);
        final var decorationBuilder = new ListItemDecoration.Builder(view.getContext());
        decorationBuilder.setPaint(p);
        decorationBuilder.spacing = new SpacingProvider((int) dps);
        this.recyclerView.addItemDecoration(new ListItemDecoration(decorationBuilder));
        final var m = new CustomLinearLayoutManager(view.getContext());
        m.scrollToPosition(0);
        this.recyclerView.setLayoutManager(m);
        // Each call of onViewCreated starts another load thread.
        final InvitationListPresenter listPresenter = ((InvitationListActivity) this.presenter).presenter;
        // loads the invitations off the main thread
        new Thread(new InvitationLoadTask(listPresenter, 0)).start();
    }
}
