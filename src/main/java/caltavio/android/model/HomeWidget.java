package caltavio.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One widget of the home screen: its type (a NewHomeWidgetType value) and its data.
 */
public class HomeWidget {

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("homeWidgetData")
    private HomeWidgetData homeWidgetData;

    public String getType() {
        return type;
    }

    public HomeWidgetData getHomeWidgetData() {
        return homeWidgetData;
    }

    @Override
    public String toString() {
        return "HomeWidget [type=" + type + ", homeWidgetData=" + homeWidgetData + "]";
    }
}
