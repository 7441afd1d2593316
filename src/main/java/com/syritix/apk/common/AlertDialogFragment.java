/*
 * Shows an alert with a title, a body and either one button or a positive/negative pair, then
 * reports the user's choice to the activity that hosts it. newInstance stores the texts and an id
 * in the fragment arguments, and bindViews reads them back when the view is created. Clicks and
 * cancellation pass that id to the host's AlertListener, so one activity can tell several alerts
 * apart. The host activity must implement AlertListener, because onCreateView casts getActivity()
 * to it.
 */
package com.syritix.apk.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syritix.apk.btshare.R;

public class AlertDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "AlertDialogFragment";

    /**
     * Filled from the "id" argument in bindViews; stays 0 if the fragment has no arguments.
     */
    private int alertId;
    private AlertListener listener;

    /**
     * Values go into the arguments bundle rather than fields, so they survive the fragment being
     * recreated by the framework.
     */
    public static AlertDialogFragment newInstance(String title,
                                                  String body,
                                                  String positive,
                                                  String negative,
                                                  int id) {

        AlertDialogFragment fragment = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("body", body);
        args.putString("positive", positive);
        args.putString("negative", negative);
        args.putInt("id", id);

        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View view) {
        LinearLayout alert = (LinearLayout) view.findViewById(R.id.alert);
        TextView title = (TextView) view.findViewById(R.id.alert_title);
        TextView body = (TextView) view.findViewById(R.id.alert_body);
        TextView positive = (TextView) view.findViewById(R.id.positive);

        Bundle args = getArguments();

        if (args != null) {
            this.alertId = args.getInt("id");

            title.setText(args.getString("title"));
            body.setText(args.getString("body"));

            String positiveStr = args.getString("positive");
            String negativeStr = args.getString("negative");

            // A null or empty negative label selects the single-button layout, where the lone
            // positive view is wired up; otherwise the two-button holder is shown and the lone
            // view is hidden.
            if (!TextUtils.isEmpty(negativeStr)) {
                TextView positiveButton = (TextView) view.findViewById(R.id.positiveButton);
                TextView negativeButton = (TextView) view.findViewById(R.id.negativeButton);

                LinearLayout holder = (LinearLayout) view.findViewById(R.id.alert_button_holder);

                negativeButton.setText(negativeStr);
                negativeButton.setOnClickListener(AlertDialogFragment.this);

                positiveButton.setText(positiveStr);
                positiveButton.setOnClickListener(AlertDialogFragment.this);

                positive.setVisibility(View.GONE);
                holder.setVisibility(View.VISIBLE);
            } else {
                positive.setText(positiveStr);
                positive.setOnClickListener(AlertDialogFragment.this);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reported as a negative choice; with outside touches disabled, this is reached through
        // back-press cancellation only.
        super.onCancel(dialog);

        if (listener != null) listener.onNegativeClick(alertId);
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed before the listener runs, so the listener may show another alert
        // right away.
        dismiss();

        if (listener == null) {
            dismiss();
            return;
        }

        // Both the lone button and the paired positive button count as positive; clicks from any
        // other view are ignored.
        if (view.getId() == R.id.positiveButton ||
                view.getId() == R.id.positive) {
            listener.onPositiveClick(alertId);
        } else if (view.getId() == R.id.negativeButton) {
            listener.onNegativeClick(alertId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Throws ClassCastException if the host activity does not implement AlertListener.
        listener = (AlertListener) getActivity();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Done here, before the view is returned and installed as dialog content, because
            // window features must be requested before content is added.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
        }

        View view = inflater.inflate(R.layout.fragment_alert, container, false);

        bindViews(view);

        // Must follow bindViews, which sets alertId; every id except 101 blocks back-press
        // cancellation, so onCancel only fires for that id.
        if (alertId != 101) setCancelable(false);

        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    public interface AlertListener {
        void onPositiveClick(int id);

        void onNegativeClick(int id);
    }
}
