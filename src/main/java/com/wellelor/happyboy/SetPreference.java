/*
 * A preference row that inflates its view from the activity_settings layout. Its only constructor
 * takes three arguments, so callers must supply a default style attribute.
 */
package com.wellelor.happyboy;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellelor.boyinfo.R;

public class SetPreference extends Preference {
    private Context context;
    public SetPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The parent is passed only so the layout params resolve; attachToRoot false leaves adding
        // the view to the preference framework.
        return inflater.inflate(R.layout.activity_settings,parent,false);
    }
}
