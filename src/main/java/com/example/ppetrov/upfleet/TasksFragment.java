/*
 * Fragment that loads all tasks from the local database once its activity exists, and starts the
 * active-task screen for a tapped row.
 */
package com.example.ppetrov.upfleet;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.ppetrov.upfleet.models.TASK;

/**
 * List fragment with its own layout that lists the tasks by name. Tapping a task makes it the task
 * in work and opens ActiveTask.
 */
public class TasksFragment extends ListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tasks, container,false);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showTasks();
    }
    /**
     * Reads the tasks again on each call; only onActivityCreated calls it, so later database
     * changes appear only when the fragment is recreated.
     */
    void showTasks() {
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new DBHelper(getActivity()).getAllTasks()));
    }
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        TASK task = (TASK) l.getItemAtPosition(position);
        // These static Utills values are shared app-wide; ProcessTimerReceiver tags each stored
        // GPS point with inWorkTaskId.
        Utills.inWorkTaskId = task.getId();
        Utills.taskInWork = true;
        startActivity(new Intent(getActivity(), ActiveTask.class));
    }
}
