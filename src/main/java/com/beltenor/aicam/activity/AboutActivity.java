/*
 * Shows a single text page: help, about, service terms or privacy terms, chosen by the int passed
 * as "position" through startActivity. onCreate picks the title and body text from string
 * resources by matching that value against the AndroidUtils constants. The about page shows the
 * current-version label followed by the app's version name. The back image in the navigation bar
 * finishes the activity.
 */
package com.beltenor.aicam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltenor.aicam.http.CommonsUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.tutk.kalay.R;

public class AboutActivity extends Activity {

    private TextView bar_title;
    private int position;
    private TextView tx_dec;
    private String dec;

    public static void startActivity(Context context, int position) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.putExtra("position", position);
        // With SINGLE_TOP, an instance already at the top of the stack is reused rather than
        // created again, so onCreate does not run and the page already shown stays.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dec);
        bar_title = (TextView) findViewById(R.id.navigationbar_title);
        ImageView back = (ImageView) findViewById(R.id.iv_bar_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tx_dec = (TextView) findViewById(R.id.tx_dec);
        if (getIntent() != null) {
            position = getIntent().getIntExtra("position", 0);
            // A position that matches no case leaves the navigation bar title as the layout set
            // it.
            switch (position){
                case AndroidUtils.CONFIG_HELP:
                    bar_title.setText(getText(R.string.help));
                    dec = getText(R.string.help_dec).toString();
                    break;
                case AndroidUtils.CONFIG_ABOUT:
                    bar_title.setText(getText(R.string.about));
                    // The version name is appended straight after the label text, with no
                    // separator.
                    dec = getText(R.string.currentVersion)+ CommonsUtil.getVersionName(this);
                    break;
                case AndroidUtils.CONFIG_SERVER:
                    bar_title.setText(getText(R.string.serverT));
                    dec = getText(R.string.serviceTerm_dec).toString();
                    break;
                case AndroidUtils.CONFIG_YSZC:
                    bar_title.setText(getText(R.string.privacyTerm));
                    dec = getText(R.string.privacyTerm_dec).toString();
                    break;
            }

            // Concatenating with an empty string turns dec into the String passed to setText.
            tx_dec.setText(""+ dec);

        }

    }
}
