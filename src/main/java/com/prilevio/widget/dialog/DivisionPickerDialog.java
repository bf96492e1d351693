/*
 * Shows a province, city and district picker either as a dialog (createDialog) or as an embedded
 * view (createView). Both paths inflate the same layout, keep the picker in divisionPicker, feed
 * it the tree from loadDivisions and pass the done and cancel buttons to attachActions.
 * loadDivisions reads the whole JSON asset into memory, parses it into a flat list and links each
 * entry to its parent by id, returning the parentless entries as roots. getSelectedDivision reads
 * divisionPicker, so one of the two create methods must have run first.
 */
package com.prilevio.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.prilevio.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.defaults.view.Division;
import top.defaults.view.DivisionPickerView;
import top.defaults.view.PickerViewDialog;

/**
 * Province / city / district picker. The divisions come from assets/divisions.json, a flat list
 * of {id, parentId, lvl, name} (parentId 0 for a province), linked here into a tree.
 */
public class DivisionPickerDialog extends BaseDialogFragment {
    private static final String DIVISIONS_FILE = "divisions.json";
    private DivisionPickerView divisionPicker;

    /**
     * Delegates to the base class factory with this class, so requestCode and actionListener are
     * handled there.
     */
    public static DivisionPickerDialog newInstance(int requestCode, ActionListener actionListener) {
        return BaseDialogFragment.newInstance(DivisionPickerDialog.class, requestCode, actionListener);
    }

    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        PickerViewDialog dialog = new PickerViewDialog(getActivity());
        dialog.setContentView(R.layout.dialog_division_picker);
        divisionPicker = dialog.findViewById(R.id.divisionPicker);
        // Each create call rereads and reparses the asset, so every new dialog or view gets a
        // freshly built tree.
        divisionPicker.setDivisions(loadDivisions(getActivity()));
        attachActions(dialog.findViewById(R.id.done), dialog.findViewById(R.id.cancel));
        return dialog;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_division_picker, container, false);
        divisionPicker = view.findViewById(R.id.divisionPicker);
        divisionPicker.setDivisions(loadDivisions(getActivity()));
        attachActions(view.findViewById(R.id.done), view.findViewById(R.id.cancel));
        return view;
    }

    /**
     * Needs divisionPicker from createDialog or createView first. The result is the chosen
     * district; its parents are the city and the province.
     */
    public Division getSelectedDivision() {
        return divisionPicker.getSelectedDivision();
    }

    /**
     * The provinces, each with its cities and their districts as children.
     */
    private static List<DivisionModel> loadDivisions(Context context) {
        List<DivisionModel> all;
        // try-with-resources closes the asset stream even when parsing throws; an IOException
        // becomes an unchecked IllegalStateException, so an unreadable asset makes dialog creation
        // fail.
        try (InputStream in = context.getAssets().open(DIVISIONS_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies in 4096-byte chunks until read returns -1; the whole file is buffered before
            // decoding, so a multi-byte UTF-8 character is never split across chunks.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            all = JSON.parseArray(out.toString("UTF-8"), DivisionModel.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read assets/" + DIVISIONS_FILE, e);
        }
        // The first pass gives every entry an empty children list and indexes it by id; with a
        // duplicate id the later entry takes the map slot, so children link only to it.
        Map<Integer, DivisionModel> byId = new HashMap<>();
        for (DivisionModel division : all) {
            division.children = new ArrayList<>();
            byId.put(division.id, division);
        }
        List<DivisionModel> provinces = new ArrayList<>();
        // The second pass starts only after all entries are indexed, so a child listed before its
        // parent still finds it; an entry with parentId 0 becomes a root only while no entry has
        // id 0.
        for (DivisionModel division : all) {
            DivisionModel parent = byId.get(division.parentId);
            if (parent == null) {
                provinces.add(division);
            } else {
                division.parent = parent;
                parent.children.add(division);
            }
        }
        // Roots keep the order they had in the file.
        return provinces;
    }
}
