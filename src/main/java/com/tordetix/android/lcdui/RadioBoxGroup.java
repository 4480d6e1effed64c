/*
 * Shows a titled exclusive-choice list on Android: a vertical layout holds a title text view above
 * a RadioGroup whose child RadioButtons are the elements, so an element's index is its child
 * position. Selection is handed to the RadioGroup, which checks buttons by view id and keeps at
 * most one checked. Insertion gives each button a fresh id and checks the first button added to an
 * empty group, and the selection methods translate between those ids and child positions. Images
 * and fonts are accepted but not stored.
 */
package com.tordetix.android.lcdui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/** Exclusive-choice group backed by a radio group. */
public class RadioBoxGroup extends GroupItem {

    private MIDlet midlet;

    private LinearLayout view;

    private TextView titleView;

    private int fitPolicy;

    private RadioGroup radioBoxList;

    /**
     * The type argument is not used; this builds the same group as the title-only constructor.
     */
    public RadioBoxGroup(String title, int type) {
        this(title);
    }

    /**
     * initialize internal field
     * 
     * @param title
     *            is passed to super constructor.
     */
    public RadioBoxGroup(String title) {
        super(title);
        
        radioBoxList = new RadioGroup(MIDlet.DEFAULT_ACTIVITY);
        radioBoxList.setOrientation(LinearLayout.VERTICAL);
        radioBoxList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = new TextView(MIDlet.DEFAULT_ACTIVITY);
        titleView.setText(title);
        MIDlet.DEFAULT_TOOLKIT.setDefaultTypeface(titleView);
        view = new LinearLayout(MIDlet.DEFAULT_ACTIVITY);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.addView(titleView);
        view.addView(radioBoxList);
    }

    /**
     * initialize internal field.
     * 
     * @param title
     *            of the group
     * @param stringElements
     *            of the list
     * @param imageElements
     *            of the list
     */
    public RadioBoxGroup(String title, String[] stringElements, Image[] imageElements) {
        this(title);

        // Strings are appended in array order; a non-null imageElements is indexed in step with
        // stringElements.
        for (int i = 0; i < stringElements.length; i++) {
            if (imageElements == null) {
                append(stringElements[i], null);
            } else {
                append(stringElements[i], imageElements[i]);
            }
        }
    }

    /**
     * returns View.
     * 
     * @return the layout holding the title and the radio group
     */
    public View getView() {
        return view;
    }

    public void init(MIDlet midlet, ViewGroup group) {
        this.midlet = midlet;

    }

    private RadioButton getRadioBox(int index) {
        // The child at that position is cast to a RadioButton, as insert adds RadioButtons as the
        // group's children.
        return (RadioButton) radioBoxList.getChildAt(index);
    }

    // returns last index of the string.
    public int append(String stringElement, Image imageElement) {
        // The child count after insert is one higher, so count minus one is the new element's
        // index; with two buttons the new one lands at 2 and 2 is returned.
        insert(radioBoxList.getChildCount(), stringElement, imageElement);
        return radioBoxList.getChildCount() - 1;
    }

    public void delete(int elementNum) {
        radioBoxList.removeViewAt(elementNum);
    }

    public void deleteAll() {
        radioBoxList.removeAllViews();
    }

    public Font getFont(int elementNum) {
        return null;
    }

    public Image getImage(int elementNum) {
        return null;
    }

    public String getString(int elementNum) {
        return getRadioBox(elementNum).getText().toString();
    }

    public void insert(int elementNum, String stringElement, Image imageElement) {
        // Allowed positions run from 0 to the current child count, the last one meaning append.
        if (elementNum < 0 || elementNum > radioBoxList.getChildCount()) {
            throw new IndexOutOfBoundsException();
        }
        if (stringElement == null) {
            throw new NullPointerException();
        }
        RadioButton radioButton = new RadioButton(MIDlet.DEFAULT_ACTIVITY);
        // a unique id, which RadioGroup checks by; positions shift as elements come and go
        radioButton.setId(View.generateViewId());
        radioButton.setText(stringElement);
        radioBoxList.addView(radioButton, elementNum, 
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        MIDlet.DEFAULT_TOOLKIT.setDefaultTypeface(radioButton);
        // The first button added to an empty group becomes checked, so a group with elements
        // starts out with a selection.
        if (radioBoxList.getChildCount() == 1) {
            setSelectedIndex(0, true);
        }
    }

    public void dispose() {

    }

    public void set(int index, String stringElement, Image imageElement) {
        getRadioBox(index).setText(stringElement);
    }

    public boolean isSelected(int elementNum) {
        return getRadioBox(elementNum).isChecked();
    }

    public int size() {
        return radioBoxList.getChildCount();
    }

    public int getSelectedIndex() {
        // The checked button's position, or -1 when nothing is checked.
        return radioBoxList.indexOfChild(radioBoxList.findViewById(radioBoxList.getCheckedRadioButtonId()));
    }

    public int getSelectedFlags(boolean[] selectedArray) {
        int selectedIndex = getSelectedIndex();
        // Only the selected position gets true, and the return is 1 when a button is checked and 0
        // otherwise; with index 2 checked and an array of 4 the array becomes false, false, true,
        // false.
        for (int i = 0; i < selectedArray.length; i++) {
            selectedArray[i] = i == selectedIndex;
        }
        return selectedIndex == -1 ? 0 : 1;
    }

    public void setSelectedIndex(int elementNum, boolean selected) {
        // Passing false leaves the group untouched; checking a button through RadioGroup.check
        // unchecks the one checked before.
        if (selected) {
            radioBoxList.check(getRadioBox(elementNum).getId());
        }
    }

    /**
     * Checks the first flagged element, or the first element if none is flagged.
     */
    public void setSelectedFlags(boolean[] selectedArray) {
        int selectedIndex = -1;
        // Only the first true flag counts; with flags false, true, true the element at index 1 is
        // checked.
        for (int i = 0; i < selectedArray.length; i++) {
            if (selectedArray[i]) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
        // An all-false array checks the first element; an empty group has none to check.
        if (selectedIndex < radioBoxList.getChildCount()) {
            setSelectedIndex(selectedIndex, true);
        }
    }

    public void setFont(int elementNum, Font font) {

    }

    /**
     * The policy is only stored and returned; the layout does not read it.
     */
    public void setFitPolicy(int fitPolicy) {
        this.fitPolicy = fitPolicy;
    }

    public int getFitPolicy() {
        return fitPolicy;
    }

}
