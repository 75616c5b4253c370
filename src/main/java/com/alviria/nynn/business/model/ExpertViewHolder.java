/*
 * Plain holder of one ImageView and seven TextViews for displaying an expert, matching
 * ExpertHolder's photo and text fields by name.
 */
package com.alviria.nynn.business.model;

import android.widget.ImageView;
import android.widget.TextView;

public class ExpertViewHolder {
    public ImageView    views_expert_photo;
    public TextView views_expert_name;
    public TextView views_expert_unit;
    public TextView views_expert_post;
    public TextView views_expert_phone;
    public TextView views_expert_email;
    public TextView views_expert_highlights;
    public TextView views_expert_specialties;
}
