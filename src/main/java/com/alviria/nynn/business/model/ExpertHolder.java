/*
 * Mutable, parcelable description of an expert: id, name, unit, post, phone, email, specialties,
 * highlights, a photo bitmap, an image URL and an attention flag. writeToParcel and the protected
 * Parcel constructor must walk the fields in the same sequence, and Android rebuilds instances
 * through CREATOR. Fields are public, and all but news_info also have a getter and setter, so both
 * routes read and write the same state.
 */
package com.alviria.nynn.business.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class ExpertHolder implements Parcelable{
    /**
     * The two values of attention_status; every constructor starts at NOT_ATTENTION (0) until the
     * parcel or a setter changes it.
     */
    public static final int ATTENTIONED = 1;
    public static final int NOT_ATTENTION = 0;

    public String  expert_id;
    public String  holder_expert_name;
    public String  hoder_expert_unit;
    public String  holder_expert_post;
    public String  holder_expert_phone;
    public String  holder_expert_email;
    public String  holder_expert_specialties;
    public String  holder_expert_highlights;
    /**
     * The bitmap travels inside the parcel, so a large photo enlarges every Intent or Bundle
     * carrying this holder and can exceed the Binder transaction limit.
     */
    public Bitmap  holder_expert_photo;
    public int     attention_status = NOT_ATTENTION ;
    public String expert_image_url;
    /**
     * news_info is neither written to nor read from the parcel, so a copy rebuilt through CREATOR
     * has it null.
     */
    public Objects news_info;

    public static final String PARCELABLE_KEY = "EXPERT_HOLDER";

    public ExpertHolder(){

    }

    /**
     * Reads must mirror writeToParcel: id, photo, name, unit, post, phone, email, highlights,
     * specialties, attention_status, image URL. Swapping name and unit in only one of the two
     * methods compiles and runs but silently exchanges those values, since both are strings.
     */
    protected ExpertHolder(Parcel in) {
        expert_id = in.readString();
        // The Bitmap class loader lets readParcelable instantiate the stored photo; a null photo
        // written earlier reads back as null.
        holder_expert_photo = in.readParcelable(Bitmap.class.getClassLoader());
        holder_expert_name = in.readString();
        hoder_expert_unit = in.readString();
        holder_expert_post = in.readString();
        holder_expert_phone = in.readString();
        holder_expert_email = in.readString();
        holder_expert_highlights = in.readString();
        holder_expert_specialties = in.readString();
        attention_status = in.readInt();
        expert_image_url = in.readString();
    }

    /**
     * Android finds this public static CREATOR field by name to unmarshal the class; renaming it
     * breaks reading from parcels.
     */
    public static final Creator<ExpertHolder> CREATOR = new Creator<ExpertHolder>() {
        @Override
        public ExpertHolder createFromParcel(Parcel in) {
            return new ExpertHolder(in);
        }

        @Override
        public ExpertHolder[] newArray(int size) {
            return new ExpertHolder[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares no file descriptors among the parceled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(expert_id);
        // The write flags are passed on to the bitmap's own writeToParcel.
        parcel.writeParcelable(holder_expert_photo, i);
        parcel.writeString(holder_expert_name);
        parcel.writeString(hoder_expert_unit);
        parcel.writeString(holder_expert_post);
        parcel.writeString(holder_expert_phone);
        parcel.writeString(holder_expert_email);
        parcel.writeString(holder_expert_highlights);
        parcel.writeString(holder_expert_specialties);
        parcel.writeInt(attention_status);
        parcel.writeString(expert_image_url);
    }

    /**
     * Leaves attention_status at NOT_ATTENTION and expert_image_url null; the parameters follow
     * the parcel order, with highlights before specialties, and all but the photo are strings, so
     * swapped arguments compile unnoticed.
     */
    public ExpertHolder(String expert_id, Bitmap holder_expert_photo, String holder_expert_name, String hoder_expert_unit, String holder_expert_post, String holder_expert_phone, String holder_expert_email, String holder_expert_highlights, String holder_expert_specialties) {
        this.expert_id = expert_id;
        this.holder_expert_photo = holder_expert_photo;
        this.holder_expert_name = holder_expert_name;
        this.hoder_expert_unit = hoder_expert_unit;
        this.holder_expert_post = holder_expert_post;
        this.holder_expert_phone = holder_expert_phone;
        this.holder_expert_email = holder_expert_email;
        this.holder_expert_highlights = holder_expert_highlights;
        this.holder_expert_specialties = holder_expert_specialties;
    }
    public String getExpert_id() {
        return expert_id;
    }

    public void setExpert_id(String expert_id) {
        this.expert_id = expert_id;
    }

    public Bitmap getHolder_expert_photo() {
        return holder_expert_photo;
    }

    public void setHolder_expert_photo(Bitmap holder_expert_photo) {
        this.holder_expert_photo = holder_expert_photo;
    }

    public String getHolder_expert_name() {
        return holder_expert_name;
    }

    public void setHolder_expert_name(String holder_expert_name) {
        this.holder_expert_name = holder_expert_name;
    }

    public String getHoder_expert_unit() {
        return hoder_expert_unit;
    }

    public void setHoder_expert_unit(String hoder_expert_unit) {
        this.hoder_expert_unit = hoder_expert_unit;
    }

    public String getHolder_expert_post() {
        return holder_expert_post;
    }

    public void setHolder_expert_post(String holder_expert_post) {
        this.holder_expert_post = holder_expert_post;
    }

    public String getHolder_expert_phone() {
        return holder_expert_phone;
    }

    public void setHolder_expert_phone(String holder_expert_phone) {
        this.holder_expert_phone = holder_expert_phone;
    }

    public String getHolder_expert_email() {
        return holder_expert_email;
    }

    public void setHolder_expert_email(String holder_expert_email) {
        this.holder_expert_email = holder_expert_email;
    }

    public String getHolder_expert_specialties() {
        return holder_expert_specialties;
    }

    public void setHolder_expert_specialties(String holder_expert_specialties) {
        this.holder_expert_specialties = holder_expert_specialties;
    }

    public String getHolder_expert_highlights() {
        return holder_expert_highlights;
    }

    public void setHolder_expert_highlights(String holder_expert_highlights) {
        this.holder_expert_highlights = holder_expert_highlights;
    }

    public int getAttention_status() {
        return attention_status;
    }

    public void setAttention_status(int attention_status) {
        this.attention_status = attention_status;
    }

    public String getExpert_image_url() {
        return expert_image_url;
    }

    public void setExpert_image_url(String expert_image_url) {
        this.expert_image_url = expert_image_url;
    }
}
