/*
 * Builds the sixth and last tutorial page, the one on which the activity's button closes the
 * tutorial. onCreateView inflates the shared fragment_tutorial layout, bindViews finds the views
 * and starts the spinner, and bindContent sets this page's image and texts.
 */
package com.cylaza.volumeup.activity.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.util.AppUtils;

public class TutorialPage6Fragment extends Fragment {

    ImageView rotateImage;
    ImageView imageView;
    TextView titleText;
    TextView contentText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        bindViews(view);
        bindContent();
        return view;
    }

    /**
     * Must come after bindViews, which fills the view fields read here; the title and body use
     * different typeface styles from AppUtils.
     */
    private void bindContent() {

        imageView.setImageResource(R.drawable.ic_tutorial_6);
        titleText.setText(getString(R.string.tutorial_title_6));
        contentText.setText(getString(R.string.tutorial_content_6));
        titleText.setTypeface(AppUtils.getTypeface(getActivity(), 2));
        contentText.setTypeface(AppUtils.getTypeface(getActivity(), 1));
    }

    private void bindViews(View view) {
        imageView = view.findViewById(R.id.imgTutorial);
        titleText = view.findViewById(R.id.tvTitleTutorial);
        contentText = view.findViewById(R.id.tvContentTutorial);
        rotateImage = view.findViewById(R.id.imgRotateTutorial);
        // The spinner starts while the view is built, as it does on every other page.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_progress1);
        rotateImage.startAnimation(animation);
    }
}
