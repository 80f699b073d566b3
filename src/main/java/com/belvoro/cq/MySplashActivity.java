/*
 * Shows a chain of full-screen splash images once the base splash finishes, then gates entry to
 * MainActivity behind a one-time consent dialog. onJHSplashFinish starts the chain only if a
 * drawable named splash_0 exists; each image fades in over two seconds, and splash_1, splash_2 and
 * so on follow until a name is missing. onSplashStop then reads the first_start flag from the
 * user_data preferences and either shows the agreement dialog or goes straight on. The flag
 * becomes false only when the user accepts or no agreement and privacy URLs are configured, so
 * declining brings the dialog back on the next launch.
 */
package com.belvoro.cq;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privevia.JHSplashActivity;

public class MySplashActivity extends JHSplashActivity {
    private RelativeLayout m_splash_layout;
    private ImageView m_splash_imageView;
    /**
     * Index of the next splash drawable; onAnimationStart reads it and then advances it, so
     * onAnimationEnd sees the following image's index.
     */
    private int m_splashIndex = 0;
    private static String TAG = "agent_log";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars in sticky immersive mode and lays content out
        // behind them, so the splash images fill the whole screen.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onJHSplashFinish() {
        Log.d(TAG, "onJHSplashFinish");
        startSplash();
    }

    private void startSplash() {
        Log.d(TAG, "startSplash");
        // getIdentifier returns 0 when no drawable of that name exists; without splash_0 no image
        // is shown and the flow skips to onSplashStop.
        int id = this.getResources().getIdentifier("splash_0", "drawable", this.getPackageName());
        if (id == 0) {
            onSplashStop();
            return;
        }
        m_splash_layout = new RelativeLayout(this);
        // The black background shows through while the layout fades in from 10% opacity.
        m_splash_layout.setBackgroundColor(Color.BLACK);
        m_splash_imageView = new ImageView(this);
        // Scales each image to cover the screen, cropping its edges rather than leaving bars.
        m_splash_imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        m_splash_layout.addView(m_splash_imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(m_splash_layout);

        startAnimation();
    }

    private void startAnimation() {
        // Each call runs one two-second fade of the whole layout and the listener chains the next
        // call. With splash_0 and splash_1: the first run shows splash_0 and sets the index to 1,
        // its end finds splash_1 and starts again, that run shows splash_1 and sets the index to
        // 2, and its end finds no splash_2, so onSplashStop runs after about four seconds.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(2000);
        m_splash_layout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Swaps in the image as each fade begins, so every image gets its own fade from
                // the dark background.
                int id = getResources().getIdentifier("splash_" + m_splashIndex, "drawable", getPackageName());
                m_splash_imageView.setImageResource(id);
                m_splashIndex++;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                int id = getResources().getIdentifier("splash_" + m_splashIndex, "drawable", getPackageName());
                // A positive id means the next image exists; otherwise the chain ends here.
                if (id > 0) {
                    startAnimation();
                } else {
                    onSplashStop();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void onSplashStop() {
        // first_start defaults to true, so a fresh install, or one whose data was cleared, counts
        // as a first launch.
        SharedPreferences settings = getSharedPreferences("user_data", MODE_PRIVATE);
        boolean firstStart = settings.getBoolean("first_start", true);
        if(firstStart) {
            String userAgreement = "";
            String userPrivacy = "";
            try {
                // Both URLs come from the application's manifest meta-data; if either is missing
                // or empty the flag is cleared and the dialog is skipped for good.
                ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                userAgreement = appInfo.metaData.getString("FPX_USER_AGREEMENT");
                userPrivacy = appInfo.metaData.getString("FPX_USER_PRIVACY");
                if(userAgreement == null || userAgreement.isEmpty() || userPrivacy == null || userPrivacy.isEmpty()){
                    settings.edit().putBoolean("first_start", false).apply();
                    onStartMainActivity();
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the trace is printed and the dialog still appears
                // with empty URLs.
                e.printStackTrace();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.dialog_privacy_show, null);
            builder.setView(v);
            // Back and outside taps cannot close the dialog; the user must press one of its two
            // buttons.
            builder.setCancelable(false);
            builder.create();
            final AlertDialog dialog = builder.show();
            // Clearing the window background leaves only the inflated layout visible, without the
            // default dialog frame.
            if(dialog.getWindow() != null)
                dialog.getWindow().getDecorView().setBackground(null);

            TextView btnOk = v.findViewById(R.id.btn_ok);
            TextView btnReturn = v.findViewById(R.id.btn_return);

            TextView tvUserAgreement = v.findViewById(R.id.user_agreement);
            // setFlags replaces all paint flags with underline only, so anti-aliasing is switched
            // back on afterwards.
            tvUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvUserAgreement.getPaint().setAntiAlias(true);

            TextView tvUserPrivacy = v.findViewById(R.id.user_privacy);
            tvUserPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvUserPrivacy.getPaint().setAntiAlias(true);

            // Accepting is the only dialog path that stores first_start as false.
            btnOk.setOnClickListener(view -> {
                settings.edit().putBoolean("first_start", false).apply();
                dialog.dismiss();
                onStartMainActivity();
            });

            // Declining finishes the screen and ends the process; first_start stays true, so the
            // dialog returns on the next launch.
            btnReturn.setOnClickListener(view -> {
                dialog.dismiss();
                this.finish();
                System.exit(0);
            });

            // Copied into final locals because lambdas capture only effectively final variables,
            // and userAgreement is reassigned above.
            final String agreementUrl = userAgreement;
            tvUserAgreement.setOnClickListener(view -> {
                // PrivacyActivity reads the title and url extras and shows that page.
                Intent intent = new Intent(this, PrivacyActivity.class);
                intent.putExtra("title", getString(R.string.fpx_user_agreement));
                intent.putExtra("url", agreementUrl);
                startActivity(intent);
            });

            final String privacyUrl = userPrivacy;
            tvUserPrivacy.setOnClickListener(view -> {
                Intent intent = new Intent(this, PrivacyActivity.class);
                intent.putExtra("title", getString(R.string.fpx_user_privacy));
                intent.putExtra("url", privacyUrl);
                startActivity(intent);
            });
        } else {
            // The flag is already false here; the main screen opens from a message posted 1 ms
            // later rather than within this call.
            settings.edit().putBoolean("first_start", false).apply();
            Handler handler = new Handler();
            handler.postDelayed(this::onStartMainActivity,1);
        }
    }

    public void onStartMainActivity() {
        // Finishing after the start removes the splash from the back stack.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the splash and consent steps cannot be left with it; other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
