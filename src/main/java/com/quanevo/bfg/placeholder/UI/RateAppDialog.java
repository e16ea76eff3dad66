/*
 * Shows the rate-the-app prompt with three buttons. Each time it is shown, the "rate_count"
 * preference goes up by one. Each button sends a rating analytics event before cancelling the
 * dialog. The first-time event type is used only when rate_count is 1, meaning the prompt has been
 * shown exactly once. The OK button also asks GameActivity to start the rating flow, and "don't
 * ask" adds one to "never_rate_dialog".
 */
package com.quanevo.bfg.placeholder.UI;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quanevo.bfg.placeholder.AppAnalytics.Events.RatingEvent;
import com.quanevo.bfg.placeholder.AppAnalytics.Events.RatingFirstTimeEvent;
import com.quanevo.bfg.placeholder.GameActivity;
import com.martian.sdk.R;

public class RateAppDialog extends DialogFragment {

    @Override
    public int getTheme() {
        return R.style.MyAnimation_Window;
    }

    /**
     * The dialog exists only after onCreateDialog has run, so the window animation is set here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // dialog window animation
        getDialog().getWindow().getAttributes().windowAnimations = R.style.MyAnimation_Window;
    }

    /**
     * This runs after onCreateDialog has already incremented rate_count. apply() updates the
     * in-memory preferences at once, so this read sees the new value. For example, a stored 0
     * becomes 1 on the first showing, and a click sends RatingFirstTimeEvent. On the second
     * showing the count is 2, and a click sends RatingEvent.
     */
    private void sendRateEvent(String like)
    {
        int rate_count = GameActivity.m_SharedPreferences.getInt("rate_count", 0);
        if (rate_count==1)
        {
            new RatingFirstTimeEvent(like).sendEvent();
        }
        else
        {
            new RatingEvent(like).sendEvent();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final GameActivity activity = GameActivity.getGameActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.rate_dialog, null);

        builder.setView(dialogView);

        TextView dialog_title = dialogView.findViewById(R.id.rate_dialogText);
        dialog_title.setText(R.string.rate_my_app_dialog_title_label);


        //increase the rate dialog show counter
        int rate_count = GameActivity.m_SharedPreferences.getInt("rate_count", 0) + 1;
        {
            SharedPreferences.Editor ed = GameActivity.m_SharedPreferences.edit();
            ed.putInt("rate_count", rate_count);
            ed.apply();
        }

        Button rate_dialog_btn_ok = dialogView.findViewById(R.id.rate_dialog_btn_ok);
        Button rate_dialog_btn_cancel = dialogView.findViewById(R.id.rate_dialog_btn_cancel);
        Button rate_dialog_btn_dont_ask = dialogView.findViewById(R.id.rate_dialog_btn_dont_ask);


        rate_dialog_btn_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendRateEvent(RatingEvent.EVENT_PARAM_RATE_YES);

                activity.rateApp();
                RateAppDialog.this.getDialog().cancel();
            }
        });

        rate_dialog_btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendRateEvent(RatingEvent.EVENT_PARAM_RATE_NO);

                RateAppDialog.this.getDialog().cancel();
            }
        });

        rate_dialog_btn_dont_ask.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendRateEvent(RatingEvent.EVENT_PARAM_RATE_NEVER);

                int never_rate_dialog = GameActivity.m_SharedPreferences.getInt("never_rate_dialog", 0) + 1;
                {
                    SharedPreferences.Editor ed = GameActivity.m_SharedPreferences.edit();
                    ed.putInt("never_rate_dialog", never_rate_dialog);
                    // commit() writes the value synchronously before the dialog closes, unlike the
                    // apply() used for rate_count.
                    ed.commit();
                }

                RateAppDialog.this.getDialog().cancel();
            }
        });

        return builder.create();
    }
}
