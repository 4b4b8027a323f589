/*
 * Turns stored temporary forms into the adapter's rows in two steps. groupByConfiguration matches
 * forms to configurations and produces one group for each configuration that has forms. buildItems
 * then flattens those groups into a header row followed by that group's form rows.
 */
package com.solbedor.Scenes.home.tabitem.temporary.adapter;

import android.content.Context;

import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.R;
import com.solbedor.Scenes.home.tabitem.temporary.models.GroupedTemporaryListModel;
import com.solbedor.Scenes.home.tabitem.temporary.models.TemporaryFormModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TemporaryListBuilder {
    /**
     * Collects the form ids in input order; an empty input gives an empty list.
     */
    public static List<String> extractIds(List<TemporaryFormModel> items) {
        List<String> ids = new ArrayList<>();

        for (TemporaryFormModel form : items) {
            ids.add(form.id);
        }

        return ids;
    }

    public static List<TemporaryListItem> buildItems(Context context, List<GroupedTemporaryListModel> orderedList) {
        List<TemporaryListItem> list = new ArrayList<>();

        if (orderedList == null || orderedList.isEmpty()) return list;

        for (int i = 0; i < orderedList.size(); i++) {
            GroupedTemporaryListModel section = orderedList.get(i);
            // A header is added only when the grouping type is other than "none" and the group
            // lists ids; the forms are added either way.
            if (section.getGroupType() != null && !section.getGroupType().equals("none"))
            {
                if (!section.getIds().isEmpty()) {
                    // An empty group name falls back to the list_grouping_no_header text.
                    String name = section.getGroupName().equals("") ? context.getString(R.string.list_grouping_no_header) : section.getGroupName();
                    list.add(TemporaryListItem.createHeader(name));
                }
            }

            if (section.getForms() != null) {
                for (TemporaryFormModel form : section.getForms()) {
                    TemporaryListItem item = TemporaryListItem.createItem(form);
                    list.add(item);
                }
            }
        }

        return list;
    }

    /**
     * Group configurations - configurations are sorted by name and forms by date
     */
    public static List<GroupedTemporaryListModel> groupByConfiguration(List<TemporaryFormModel> items,
                                                                       List<ConfigurationModel> configurations) {
        List<GroupedTemporaryListModel> list = new ArrayList<>();

        // Sorts the passed list in place by name, so the caller's list is reordered too.
        Collections.sort(configurations, (f1, f2) -> f1.name.compareTo(f2.name));
        for (ConfigurationModel conf : configurations) {
            List<TemporaryFormModel> forms = new ArrayList<>();

            for (TemporaryFormModel form : items) {
                // Each configuration scans all forms, and forms whose configId matches no
                // configuration never appear.
                if (form.configId.equals(conf.id)) {
                    forms.add(form);
                }
            }

            if (forms.size() > 0) {
                // Newest creation date first: comparing f2 with f1 reverses the natural order.
                Collections.sort(forms, (f1, f2) -> f2.creationDateTime.compareTo(f1.creationDateTime));
                // The group type "config" makes buildItems add a header for each group.
                GroupedTemporaryListModel element = new GroupedTemporaryListModel(conf.name, "config", extractIds(forms));
                element.setForms(forms);
                list.add(element);
            }
        }

        return list;
    }
}
