/*
 * Shows stored temporary forms in a RecyclerView, grouped under their configuration names, and
 * lets the user open or delete them. Forms come from TemporaryFormDatabase and are purged once
 * their last change is at least seven whole days old. TemporaryListBuilder then groups them
 * against the configurations in ConfigurationDatabase before they reach the adapter. The database
 * handle is only set in onActivityCreated, so loading cannot run earlier, and onResume reloads and
 * regroups so the list matches storage. Opening a form replaces the current page with a
 * FormFragment on the back stack, and deleting one removes its files and its database row.
 */
package com.solbedor.Scenes.home.tabitem.temporary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solbedor.R;
import com.solbedor.Scenes.Form.FormFragment;
import com.solbedor.Scenes.MainScreen.MainScreenView;
import com.solbedor.Scenes.home.tabitem.temporary.adapter.TemporaryListAdapter;
import com.solbedor.Scenes.home.tabitem.temporary.adapter.TemporaryListBuilder;
import com.solbedor.Scenes.home.tabitem.temporary.models.GroupedTemporaryListModel;
import com.solbedor.Scenes.home.tabitem.temporary.models.TemporaryFormModel;
import com.solbedor.Utils.FileSaver;
import com.solbedor.Utils.TemporaryFormStorage;
import com.solbedor.storage.ConfigurationDatabase;
import com.solbedor.storage.TemporaryFormDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TemporaryFormsFragment extends Fragment implements TemporaryFormListener {

    /**
     * Bound by ButterKnife in onCreateView and null until then, so every method that touches it
     * must run after the view exists.
     */
    @BindView(R.id.temporary_list_recycler) protected RecyclerView recyclerView;

    private TemporaryListAdapter adapter;
    /**
     * Set in onActivityCreated; loadForms and onFormDelete both depend on it being set.
     */
    private TemporaryFormDatabase userSession;
    /**
     * Current snapshot of stored forms and the only source for groupForms; loadForms replaces it
     * and leaves it non-null.
     */
    private List<TemporaryFormModel> forms;
    /**
     * Lets the first load in onActivityCreated happen only once per fragment instance.
     */
    private boolean loaded = false;

    public TemporaryFormsFragment()
    {
        // Required empty public constructor
    }

    /**
     * Public entry point that reloads from the database, purges expired forms and pushes the
     * regrouped rows to the adapter; the adapter must already be set up.
     */
    public void refreshList()
    {
        loadForms();

        adapter.setItems(groupForms());
    }

    private void removeExpiredForms()
    {
        for (TemporaryFormModel model : forms)
        {
            Date currentTime = new Date();

            long timeInMilliseconds = currentTime.getTime() - model.lastModificationDateTime.getTime();
            // Days are truncated, so 6 days and 23 hours counts as 6 and a form is removed only
            // once a full 7 days have passed since its last change.
            long timeInDays = timeInMilliseconds / (1000 * 60 * 60 * 24);

            if (timeInDays >= 7)
            {
                // Uses the same delete path as a confirmed swipe: it removes the files and the
                // stored row, then reloads.
                onFormDelete(model);
            }
        }
    }

    private MainScreenView getMainActivity()
    {
        // Assumes the host activity is a MainScreenView; any other host makes this cast throw
        // ClassCastException.
        return ((MainScreenView) getActivity());
    }

    private void loadForms()
    {
        forms = userSession.getAllForms();

        removeExpiredForms();

        // The database may return null, and an empty list keeps groupForms and the adapter
        // working.
        if (forms == null)
        {
            forms = new ArrayList<>();
        }
    }

    private void loadFormsOnce()
    {
        if (!loaded)
        {
            loadForms();
            loaded = true;
        }
    }

    private void setupAdapter()
    {
        // The fragment is passed as the listener, so row taps and confirmed deletes come back to
        // onFormOpen and onFormDelete.
        adapter = new TemporaryListAdapter(getContext(), this);

        if (forms == null)
        {
            forms = new ArrayList<>();
        }

        adapter.setItems(groupForms());
        recyclerView.setAdapter(adapter);
    }

    private List<GroupedTemporaryListModel> groupForms()
    {
        // Only forms whose configId matches a known configuration are shown; forms of a missing
        // configuration stay in storage but get no row.
        return TemporaryListBuilder.groupByConfiguration(forms, ConfigurationDatabase
                .getInstance(getContext()).getConfigurations());
    }

    private void attachSwipeToDelete()
    {
        // Only left swipes are enabled and dragging is disabled: the drag directions are 0 and
        // onMove returns false.
        ItemTouchHelper.Callback swipeDeleteCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT)
        {

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
            {
                // Header rows return 0 so they cannot be swiped away.
                if (viewHolder instanceof TemporaryListAdapter.TemporaryHeaderHolder)
                    return 0;

                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i)
            {
                // stageRemoval must run first, while the row is still in the list, because
                // confirmDelete removes it and undo relies on the staged copy.
                adapter.stageRemoval(viewHolder);
                adapter.confirmDelete(viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
            {
                return false;
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeDeleteCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public static TemporaryFormsFragment newInstance()
    {
        TemporaryFormsFragment fragment = new TemporaryFormsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    private void openForm(TemporaryFormModel model)
    {
        // The activity's current page is used as the container id for the replace, so the form
        // opens in place of the active page.
        final FragmentManager fragmentManager = getMainActivity().getSupportFragmentManager();
        FormFragment formFragment = createFormFragment(model);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(getMainActivity().getCurrentPage(), formFragment, "FormFragemnt");
        // Putting the transaction on the back stack lets Back return to this list.
        fragmentTransaction.addToBackStack("FormFragemnt");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    private FormFragment createFormFragment(TemporaryFormModel model)
    {
        FormFragment formFragment = new FormFragment();
        // Retained across configuration changes, so the opened form keeps its instance when the
        // activity is recreated.
        formFragment.setRetainInstance(true);
        // The form's name, identifiers and stored values are passed so the form reopens with its
        // saved content.
        formFragment.setArguments(FormFragment.buildTemporaryArguments(model.name, model.id,
                model.configId, model.temporaryId, model.values));

        return formFragment;
    }

    private void initializeRecyclerView()
    {
        setupAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        attachSwipeToDelete();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_temporary_form, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Fetched here rather than in the constructor because it needs a Context.
        userSession = TemporaryFormDatabase.getInstance(getContext());
        loadFormsOnce();
        initializeRecyclerView();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        loadForms();
        // Makes sure the list accepts layout and scroll again when the page is shown.
        recyclerView.setLayoutFrozen(false);

        if (adapter != null)
        {
            // The rows are rebuilt from the reloaded forms (a draft saved meanwhile, expired ones gone).
            adapter.setItems(groupForms());
        }
    }

    @Override
    public void onFormOpen(TemporaryFormModel model, int position)
    {
        openForm(model);
    }

    @Override
    public void onFormDelete(TemporaryFormModel model)
    {
        // The form's temporaryId is stored as current while its files and row are deleted, then
        // reset to null afterwards.
        TemporaryFormStorage.saveCurrentTempId(getContext(), model.temporaryId);
        // Built from the form's configId and id, with null for the last argument, only to delete
        // that form's module files.
        FileSaver fileSaver = new FileSaver(getContext(), model.configId,
                model.id, null);
        fileSaver.deleteModuleFiles();

        userSession.deleteForm(model);
        TemporaryFormStorage.saveCurrentTempId(getContext(), null);
        // Only the in-memory list is refreshed; the adapter rows are not regrouped here because
        // confirmDelete has already removed the row.
        loadForms();
    }
}
