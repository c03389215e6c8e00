/*
 * Exposes read-only attributes of one Android View: screen bounds, text, state flags, resource
 * name, class name and position in its parent. The view is held only through a WeakReference. Each
 * getter fetches it first and returns a neutral value (null, false, 0 or View.NO_ID) once it has
 * been collected, and callers cannot tell that apart from a real attribute with that value.
 * toString calls the getters one after another and joins the results into labelled CRLF lines.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.ipc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Checkable;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;

import java.lang.ref.WeakReference;

public class ViewElement {
    /**
     * Weak, so holding a ViewElement does not keep the view alive; every getter must check get()
     * for null before use.
     */
    private WeakReference<View> weakView;

    private Activity activity = null;

    /**
     * Wall-clock milliseconds taken in the constructor and returned by getCreateTime.
     */
    long createTime;

    public ViewElement(View view){
        this.weakView = new WeakReference<View>(view);
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Keeps only the class and variation bits, dropping flag bits, then tests three password
     * combinations. For example, text class with the password variation plus the no-suggestions
     * flag still reduces to TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD and matches, while
     * plain text or plain number input does not.
     */
    private static boolean isPasswordInputType(int inputType) {
        final int variation =
                inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation
                == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation
                == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation
                == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    public long getCreateTime(){
        return createTime;
    }


    @Nullable
    public CharSequence getContentDescription(){
        View view = weakView.get();
        if(view == null){
            return null;
        }
        return view.getContentDescription();
    }


    /**
     * Returns null for a collected view; otherwise a rectangle in screen coordinates, not relative
     * to the parent.
     */
    public Rect getBounds(){
        Rect result = null;
        View view = weakView.get();
        if(view == null){
            return result;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Right and bottom are the corner plus the current size; e.g. location (10, 20), width 100
        // and height 50 give Rect(10, 20, 110, 70).
        result = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return result;
    }

    public boolean isClickable(){
        View view = weakView.get();
        if(view == null){
            return false;
        }
        return view.isClickable();
    }

    public boolean isLongClickable(){
        View view = weakView.get();
        if(view == null){
            return false;
        }
        return view.isLongClickable();
    }

    public boolean isCheckable(){
        View view = weakView.get();
        if(view == null){
            return false;
        }

        return view instanceof Checkable;
    }

    public boolean isChecked(){
        View view = weakView.get();
        if(view == null){
            return false;
        }

        if(view instanceof Checkable){
            return ((Checkable) view).isChecked();
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean isFocused(){
        View view = weakView.get();
        if(view == null){
            return false;
        }
        // True only if the view is focusable and holds accessibility focus; ordinary input focus
        // is not consulted. isAccessibilityFocused needs API 21, hence the TargetApi marking.
        return isFocusable() && view.isAccessibilityFocused();
    }

    public boolean isVisible(){
        View view = weakView.get();
        if(view == null){
            return false;
        }
        Rect visibleRect = new Rect();
        // False when no part of the view shows on screen, for example when it is clipped or
        // scrolled out; the VISIBLE test is then skipped.
        boolean globalVisibleRect = view.getGlobalVisibleRect(visibleRect);
        if(!globalVisibleRect){
            return false;
        }
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * A collected view gives View.NO_ID, so it looks the same as a view without an id.
     */
    public int getId(){
        View view = weakView.get();
        if(view == null){
            return View.NO_ID;
        }
        return  view.getId();
    }

    @Nullable
    public String getResourceId(){
        View view = weakView.get();
        if(view == null){
            return null;
        }

        // getId fetches the view again; NO_ID means there is no resource name to look up.
        int id = getId();
        if(id == View.NO_ID){
            return null;
        }

        String resourceName = null;

        Resources res = view.getResources();
        // Ids with the top bit set are negative as an int and are skipped, as are views without
        // Resources; both return null.
        if (id > 0 && res != null) {
            final int PACKAGE_MASK = 0xFF000000;
            try {
                String packageName;
                // The top byte chooses the package label: e.g. 0x7f0a0012 masks to 0x7f000000 and
                // gives "app" without a lookup.
                switch (id & PACKAGE_MASK) {
                    case 0x7f000000:
                        packageName = "app";
                        break;
                    case 0x01000000:
                        packageName = "android";
                        break;
                    default:
                        // Any other top byte is resolved through Resources, which may throw
                        // NotFoundException.
                        packageName = res.getResourcePackageName(id);
                }
                // Builds package:type/entry, e.g. app:id/title; a NotFoundException from any
                // lookup is swallowed and null is returned.
                resourceName = String.format("%s:%s/%s", packageName, res.getResourceTypeName(id),
                        res.getResourceEntryName(id));
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return resourceName;
    }

    public String getClassName(){
        View view = weakView.get();
        if(view == null){
            return null;
        }
        String name = view.getClass().getName();

        // Each "$" followed by digits becomes a bare "$", then everything from the last "$" is
        // cut. Example: "a.Outer$1" becomes "a.Outer", and "a.Outer$Inner" also becomes "a.Outer".
        name = name.replaceAll("\\$[0-9]+","\\$");
        int lastDollarSign = name.lastIndexOf('$');
        if(lastDollarSign >= 0){
            name = name.substring(0, lastDollarSign);
        }
        return name;
    }


    /**
     * Position among the parent's children. Returns 0 for a collected view, a parent that is not a
     * ViewGroup, or a view not found, so these match a real first child.
     */
    public int getIndex(){
        View view = weakView.get();
        if(view == null){
            return 0;
        }
        ViewParent parent = view.getParent();
        if(parent instanceof ViewGroup){
            ViewGroup parentViewGroup = (ViewGroup)parent;
            for(int i = 0; i < parentViewGroup.getChildCount(); i++){
                View childView = parentViewGroup.getChildAt(i);
                if(view.equals(childView)) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Nullable
    public ViewText getText(){
        ViewText ret = null;
        View view = weakView.get();
        if(view == null){
            return null;
        }
        if(view instanceof android.widget.ProgressBar){
            ret = new ViewText(((android.widget.ProgressBar)view).getProgress());
        }else if(view instanceof android.widget.NumberPicker){
            ret = new ViewText(((android.widget.NumberPicker)view).getValue());
        }else if(view instanceof android.widget.TextView){
            CharSequence text = ((android.widget.TextView)view).getText();
            CharSequence hint = ((android.widget.TextView)view).getHint();
            // The hint is used only when the text is null or empty and the hint is non-empty, with
            // true passed to mark it. Otherwise the text is returned even if empty, and null text
            // stays null.
            if((text == null || text.toString().isEmpty()) && hint != null && !hint.toString().isEmpty()){
                ret = new ViewText(hint.toString(), true);
            }else{
                ret = new ViewText(text == null ? null : text.toString(), false);
            }
        }
        return ret;
    }

    public boolean isEnabled(){
        View view = weakView.get();
        if(view == null){
            return false;
        }
        return view.isEnabled();
    }

    public boolean isFocusable(){
        View view = weakView.get();
        if(view == null){
            return false;
        }
        return view.isFocusable();
    }

    public boolean isScrollable(){
        View view = weakView.get();
        if(view == null){
            return false;
        }
        return view.isScrollContainer();
    }

    public boolean isPassword(){
        View view = weakView.get();
        if(view == null){
            return false;
        }
        boolean ret = false;
        // Only a TextView's input type is checked; every other view reports false.
        if(view instanceof android.widget.TextView) {
            ret = isPasswordInputType(((android.widget.TextView) view).getInputType());
        }
        return ret;
    }

    public boolean isSelected(){
        View view = weakView.get();
        if(view == null){
            return false;
        }
        return view.isSelected();
    }

    /**
     * Left edge relative to the parent from the last layout, in pixels; 0 also for a collected
     * view.
     */
    public int getRelativeLeft(){
        View view = weakView.get();
        if(view == null){
            return 0;
        }
        return view.getLeft();
    }

    public int getRelativeTop(){
        View view = weakView.get();
        if(view == null){
            return 0;
        }
        return view.getTop();
    }

    /**
     * Taken from the application context, not the view, so it is returned even after the view is
     * collected.
     */
    public String getPackageName(){
        return WoodpeckerUtil.getApplicationContext().getPackageName();
    }


    @Nullable
    public String getViewTag(){
        String ret = null;
        View view = weakView.get();
        if(view == null){
            return null;
        }
        // Reads the tag stored under the key SourceDocument.TAG_ID, not the default tag, and
        // returns that object's toString.
        Object tag = view.getTag(SourceDocument.TAG_ID);
        if(tag != null){
            ret = tag.toString();
        }
        return ret;
    }


    /**
     * Begins with an empty CRLF line, then one "NAME value" line per attribute; a collected view
     * still yields every line, with default values.
     */
    public String toString(){
        StringBuilder ret = new StringBuilder();
        ret.append("\r\n");
        ret.append(ViewAttributesEnum.INDEX.toString() + " " + getIndex() + "\r\n");
        ret.append(ViewAttributesEnum.PACKAGE_NAME.toString() + " " + getPackageName() + "\r\n");
        ret.append(ViewAttributesEnum.CLASS_NAME.toString() + " " + getClassName() + "\r\n");
        ret.append(ViewAttributesEnum.CONTENT_DESC.toString() + " " + getContentDescription() + "\r\n");
        ret.append(ViewAttributesEnum.CHECKABLE.toString() + " " + isCheckable() + "\r\n");
        ret.append(ViewAttributesEnum.CHECKED.toString() + " " + isChecked() + "\r\n");
        ret.append(ViewAttributesEnum.CLICKABLE.toString() + " " + isClickable() + "\r\n");
        ret.append(ViewAttributesEnum.ENABLED.toString() + " " + isEnabled() + "\r\n");
        ret.append(ViewAttributesEnum.FOCUSABLE.toString() + " " + isFocusable() + "\r\n");
        ret.append(ViewAttributesEnum.FOCUSED.toString() + " " + isFocused() + "\r\n");
        ret.append(ViewAttributesEnum.SCROLLABLE.toString() + " " + isScrollable() + "\r\n");
        ret.append(ViewAttributesEnum.LONG_CLICKABLE.toString() + " " + isLongClickable() + "\r\n");
        ret.append(ViewAttributesEnum.PASSWORD.toString() + " " + isPassword() + "\r\n");
        ret.append(ViewAttributesEnum.SELECTED.toString() + " " + isSelected() + "\r\n");
        ret.append(ViewAttributesEnum.VISIBLE.toString() + " " + isVisible() + "\r\n");
        Rect bounds = getBounds();
        // A collected view gives null bounds, written as the text "null".
        ret.append(ViewAttributesEnum.BOUNDS.toString() + " " + (bounds==null?"null":bounds.toShortString()) + "\r\n");
        ViewText viewText = getText();
        // TEXT and HINT lines appear only for progress bars, number pickers and TextViews, since
        // getText is null for other views.
        if(viewText != null){
            ret.append(ViewAttributesEnum.TEXT.toString() + " " + viewText.getRawText() + "\r\n");
            ret.append(ViewAttributesEnum.HINT.toString() + " " + viewText.isHint() + "\r\n");
        }
        ret.append(ViewAttributesEnum.RESOURCE_ID.toString() + " " + getResourceId() + "\r\n");
        ret.append(ViewAttributesEnum.VIEW_TAG.toString() + " " + getViewTag() + "\r\n");
        return ret.toString();
    }
}
