package com.dortetro.apps.habbittracker.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/*
* Weekday button that remembers whether its day is chosen
* */
public class CustomButton extends AppCompatButton {

    private boolean tagSelected = false;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isTagSelected() {
        return tagSelected;
    }

    public void setTagSelected(boolean tagSelected) {
        this.tagSelected = tagSelected;
    }
}
