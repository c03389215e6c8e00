package com.alipay.android.phone.devtool.devhelper.woodpecker.ipc;

import android.graphics.Rect;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ipc.model.RootsOracle;

import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The current view hierarchy of every window of the process as an XML document:
 * a "hierarchy" element holding one "node" element per view, nested as the views are, with the
 * attributes named by ViewAttributesEnum and the values read through ViewElement.
 */
public class SourceDocument {
    /**
     * View tag key (View.setTag(int, Object)) whose value is written as the view-tag attribute.
     */
    public static final int TAG_ID = R.id.tag_source_document;

    private static final String ROOT_ELEMENT = "hierarchy";
    private static final String NODE_ELEMENT = "node";

    public SourceDocument() {
    }

    /**
     * Serialises the hierarchy as it is at the time of the call, UTF-8 encoded.
     */
    public InputStream toStream() throws IOException {
        // Roots are read once per call; windows opened after this point are not in the document.
        List<View> roots = new RootsOracle().getRootView();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, "UTF-8");
        // The declared encoding matches the output encoding, and the declaration carries
        // standalone='yes'.
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, ROOT_ELEMENT);
        // With no roots the document is an empty hierarchy element.
        if (roots != null) {
            for (int i = 0; i < roots.size(); i++) {
                writeNode(serializer, roots.get(i), i);
            }
        }
        serializer.endTag(null, ROOT_ELEMENT);
        serializer.endDocument();
        serializer.flush();
        // The whole document is built in memory, so the returned stream stays readable while the
        // views change.
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * index is the position among the parent's children; for a root view it is the window's
     * position among the roots.
     */
    private void writeNode(XmlSerializer serializer, View view, int index) throws IOException {
        // A null view writes nothing but still uses up its index, so the sibling indexes can have
        // gaps, e.g. 0 and 2.
        if (view == null) {
            return;
        }
        ViewElement element = new ViewElement(view);
        // All attributes must be written before any child node; XmlSerializer rejects attribute()
        // once nested content has started.
        serializer.startTag(null, NODE_ELEMENT);
        attribute(serializer, ViewAttributesEnum.INDEX, index);
        attribute(serializer, ViewAttributesEnum.PACKAGE_NAME, element.getPackageName());
        attribute(serializer, ViewAttributesEnum.CLASS_NAME, element.getClassName());
        attribute(serializer, ViewAttributesEnum.CONTENT_DESC, element.getContentDescription());
        attribute(serializer, ViewAttributesEnum.CHECKABLE, element.isCheckable());
        attribute(serializer, ViewAttributesEnum.CHECKED, element.isChecked());
        attribute(serializer, ViewAttributesEnum.CLICKABLE, element.isClickable());
        attribute(serializer, ViewAttributesEnum.ENABLED, element.isEnabled());
        attribute(serializer, ViewAttributesEnum.FOCUSABLE, element.isFocusable());
        attribute(serializer, ViewAttributesEnum.FOCUSED, element.isFocused());
        attribute(serializer, ViewAttributesEnum.SCROLLABLE, element.isScrollable());
        attribute(serializer, ViewAttributesEnum.LONG_CLICKABLE, element.isLongClickable());
        attribute(serializer, ViewAttributesEnum.PASSWORD, element.isPassword());
        attribute(serializer, ViewAttributesEnum.SELECTED, element.isSelected());
        attribute(serializer, ViewAttributesEnum.VISIBLE, element.isVisible());
        Rect bounds = element.getBounds();
        // toShortString gives "[left,top][right,bottom]", e.g. "[0,0][1080,1920]".
        attribute(serializer, ViewAttributesEnum.BOUNDS, bounds == null ? null : bounds.toShortString());
        ViewText viewText = element.getText();
        // Unlike the other attributes, which are written empty when null, text and hint are left
        // out entirely when the view has no ViewText.
        if (viewText != null) {
            attribute(serializer, ViewAttributesEnum.TEXT, viewText.getRawText());
            attribute(serializer, ViewAttributesEnum.HINT, viewText.isHint());
        }
        attribute(serializer, ViewAttributesEnum.RESOURCE_ID, element.getResourceId());
        attribute(serializer, ViewAttributesEnum.VIEW_TAG, element.getViewTag());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recursion depth equals the depth of the view tree.
                writeNode(serializer, group.getChildAt(i), i);
            }
        }
        serializer.endTag(null, NODE_ELEMENT);
    }

    /**
     * A null value is written as an empty attribute.
     */
    private static void attribute(XmlSerializer serializer, ViewAttributesEnum name, Object value) throws IOException {
        // Booleans and ints go through toString, e.g. "true" or "3".
        serializer.attribute(null, name.toString(), value == null ? "" : stripInvalidXmlChars(value.toString()));
    }

    /**
     * Drops characters XML 1.0 cannot carry (most control characters and unpaired surrogates),
     * which view text may contain.
     */
    private static String stripInvalidXmlChars(String text) {
        StringBuilder sb = null;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean valid;
            // A high surrogate is kept only together with the low surrogate that follows it. The
            // pair is copied as one unit, and i skips the low half.
            if (Character.isHighSurrogate(c)) {
                valid = i + 1 < text.length() && Character.isLowSurrogate(text.charAt(i + 1));
                if (valid) {
                    if (sb != null) {
                        sb.append(c).append(text.charAt(i + 1));
                    }
                    i++;
                    continue;
                }
            } else if (Character.isLowSurrogate(c)) {
                valid = false;
            } else {
                // The XML 1.0 Char ranges for single UTF-16 units: tab, LF, CR, and 0x20 to
                // 0xFFFD. This excludes 0xFFFE and 0xFFFF.
                valid = c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xFFFD);
            }
            if (!valid) {
                if (sb == null) {
                    sb = new StringBuilder(text.length());
                    // Copies the valid prefix that was skipped while no builder existed.
                    sb.append(text, 0, i);
                }
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb == null ? text : sb.toString();
    }
}
