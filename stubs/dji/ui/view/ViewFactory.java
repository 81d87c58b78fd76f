package dji.ui.view;

import android.content.Context;

import dji.ui.base.BaseItemView;
import dji.ui.model.ListItem;

/**
 * Stand-in for the DJI UX SDK's row factory (the SDK is not served). Every item type shares one
 * row layout; ItemAdapter's bind shows the parts a type uses and hides the others.
 */
public class ViewFactory {

    public static BaseItemView createView(Context context, ListItem.ItemType type) {
        return new BaseItemView(context);
    }
}
