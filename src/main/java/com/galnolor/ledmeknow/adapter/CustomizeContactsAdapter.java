/*
 * Shows each saved ContactStyle as an editable row and writes every change back through
 * ContactStyleRepository, including renames, color picks, copies, deletes, the target app and the
 * contact list. Each row stores its contacts in one string whose entries are joined by "~", with
 * the group form "GROUP~name". A nested ContactsListAdapter splits that string into rows and joins
 * it again after edits. ChooseAppAdapter fills an app picker dialog from the installed packages on
 * a worker thread, then shows the list on the UI thread. The addContactDialog and chooseAppDialog
 * fields are shared between the code that builds each dialog and the click lambdas that dismiss
 * it.
 */
package com.galnolor.ledmeknow.adapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.object.ColorDialog;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.room.entity.ContactStyle;
import com.galnolor.ledmeknow.room.repository.ContactStyleRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomizeContactsAdapter extends RecyclerView.Adapter<CustomizeContactsAdapter.RowHolder> {

    private final MainActivity mainActivity;
    private final List<ContactStyle> contactStyleList;
    private final ContactStyleRepository contactStyleRepository;
    /**
     * Not final because chooseApp fetches it again from the activity if it is null.
     */
    private PackageManager packageManager;
    /**
     * Holds the add dialog that was created last. The button lambdas inside it dismiss it through
     * this field, not through a local variable.
     */
    private AlertDialog addContactDialog;
    /**
     * Kept so chooseApp can refuse to open a second picker while one is still showing.
     */
    private AlertDialog chooseAppDialog;

    public CustomizeContactsAdapter(MainActivity mainActivity, List<ContactStyle> contactStyleList,
                                    ContactStyleRepository contactStyleRepository) {
        this.mainActivity = mainActivity;
        this.contactStyleList = contactStyleList;
        this.contactStyleRepository = contactStyleRepository;
        packageManager = mainActivity.getPackageManager();
    }

    private Constants getConstants() {
        return mainActivity.getConstants();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customize_contact_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, final int position) {
        // The style is read at the holder's adapter position, while the name watcher below is
        // given the bind position.
        final int adapterPosition = holder.getAdapterPosition();
        final ContactStyle contactStyle = contactStyleList.get(adapterPosition);

        // The watcher is created once per holder and reused. Its position must be updated before
        // title.setText runs further down, because setText fires onTextChanged, which writes the
        // name into whichever style the watcher points at.
        holder.styleNameTextWatcher.updatePosition(position);

        // Holders are recycled, so listeners and the nested adapter left over from the previous
        // style are cleared before new ones are attached.
        holder.customize.setOnClickListener(null);
        holder.colorSwatch.setOnClickListener(null);
        holder.contactsListRecycler.setAdapter(null);
        holder.copy.setOnClickListener(null);
        holder.delete.setOnClickListener(null);
        holder.chooseApp.setOnClickListener(null);
        holder.addButton.setOnClickListener(null);
        // Visibility is reset to the non-group default on every bind, because a recycled holder
        // may still show the group layout.
        holder.addButton.setVisibility(View.VISIBLE);
        holder.removeGroupText.setVisibility(View.GONE);

        // A group row is stored as "GROUP~Family", which splits into ["GROUP", "Family"]. When the
        // first token is "GROUP", the add button is hidden and the removal hint is shown instead.
        String contactList = contactStyle.getContactsList();
        if (contactList != null) {
            String[] contacts = contactList.split("~");
            if (contacts[0] != null && !contacts[0].isEmpty() && contacts[0].equals("GROUP")) {
                holder.addButton.setVisibility(View.GONE);
                holder.removeGroupText.setVisibility(View.VISIBLE);
            }
        }

        String styleName = contactStyle.getStyleName();
        holder.title.setText(styleName);
        // An IllegalArgumentException from the navigation call is caught and ignored, so the click
        // then has no effect and baselinePreviewOff is skipped.
        holder.customize.setOnClickListener(v -> {
            try {
                mainActivity.navigateToFragment(R.id.nav_customize_contact, contactStyle);
                mainActivity.baselinePreviewOff();
            } catch (IllegalArgumentException e) {
            }
        });

        // Besides drawing the swatch, this persists the color with the false flag, so every bind
        // writes the current color again.
        updateContactStyleColor(holder, contactStyle, contactStyle.getColor());
        holder.colorSwatch.setOnClickListener(v -> colorPicker(holder, contactStyle));

        holder.copy.setOnClickListener(v -> {
            // Every field except the id is copied into a new ContactStyle. The copy is inserted,
            // and then the activity is asked to reload the list.
            ContactStyle duplicateStyle = new ContactStyle(contactStyle.getStyleName(),
                    contactStyle.getAppName(), contactStyle.getAppPackage(), contactStyle.getContactsList(),
                    contactStyle.getColor(), contactStyle.isScreenOn(), contactStyle.isDisableWithDND(),
                    contactStyle.getShape(), contactStyle.getShowFor(), contactStyle.getHideFor(), contactStyle.getWidth(),
                    contactStyle.getHeight(), contactStyle.getLeft(), contactStyle.getTop(), contactStyle.getRadius(),
                    contactStyle.getStrokeWidth());

            contactStyleRepository.insertContactStyleTask(duplicateStyle);
            mainActivity.updateCustomContactList();
        });

        holder.delete.setOnClickListener(v -> {
            String name = contactStyle.getStyleName();
            // An empty style name falls back to the no_name string, so the dialog text never shows
            // blank quotes.
            if (name.isEmpty()) name = getConstants().getResourceString(R.string.no_name);

            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setTitle(String.format(getConstants().getResourceString(R.string.confirm_delete_title), name));
            builder.setMessage(String.format(getConstants().getResourceString(R.string.confirm_delete_message), name));
            String deleteString = getConstants().getResourceString(R.string.delete);
            // Only the positive button deletes, by the style's id; the activity then reloads the
            // list. Cancel just closes the dialog.
            builder.setPositiveButton(deleteString, (dialog, which) -> {
                contactStyleRepository.deleteContactStyleTaskById(contactStyle.getId());
                mainActivity.updateCustomContactList();
            });
            String cancelString = getConstants().getResourceString(R.string.cancel);
            builder.setNegativeButton(cancelString, (dialog, which) -> dialog.dismiss());
            builder.show();
        });

        // After "All apps" the app name is null, and TextView shows a null text as an empty label.
        holder.chooseApp.setText(contactStyle.getAppName());
        holder.chooseApp.setOnClickListener(v -> chooseApp(contactStyle, holder.chooseApp));

        // A new nested adapter is built on each bind. Its constructor calls updateList right away,
        // which also notifies this outer adapter; any exception from that notification is caught
        // there.
        ContactsListAdapter contactsListAdapter = new ContactsListAdapter(contactStyle, this);
        holder.contactsListRecycler.setAdapter(contactsListAdapter);

        // The dialog offers three ways to add: pick from the phone's contacts, type a name or
        // number, or set a group name.
        holder.addButton.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            LayoutInflater inflater = LayoutInflater.from(mainActivity);
            View chooseView = inflater.inflate(R.layout.add_contact_dialog, null);
            Button addContact = chooseView.findViewById(R.id.addContactButton);
            Button addNameNumber = chooseView.findViewById(R.id.addNameNumberButton);
            Button setGroupName = chooseView.findViewById(R.id.setGroupNameButton);
            EditText nameNumberEdit = chooseView.findViewById(R.id.addNameNumber);
            EditText setGroupEdit = chooseView.findViewById(R.id.setGroupNameEdit);

            addContact.setOnClickListener(v2 -> {
                // Without READ_CONTACTS the permission is requested and the method returns with
                // the dialog still open, so the user taps again once it is granted.
                if (mainActivity.hasNotContactPermission()) {
                    mainActivity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                            getConstants().PERMISSIONS_CONTACT);
                    return;
                }

                // The dialog must be dismissed before handing over to the contact chooser. The
                // field refers to this dialog because it is assigned at creation, before any
                // button can be tapped.
                addContactDialog.dismiss();
                mainActivity.chooseContacts(contactStyle);
            });

            // The typed text is appended with "~" as the separator. For example, "Ann" plus "Bob"
            // becomes "Ann~Bob", and a null or empty list simply becomes "Bob". The text is not
            // trimmed.
            addNameNumber.setOnClickListener(v2 -> {
                String contactsList = contactStyle.getContactsList();
                String newContact = nameNumberEdit.getText().toString();
                if (contactsList != null && !contactsList.isEmpty()) {
                    contactStyle.setContactsList(contactsList + "~" + newContact);
                } else {
                    contactStyle.setContactsList(newContact);
                }

                // Contact-list changes pass true here, while the color and name updates pass
                // false.
                contactStyleRepository.updateContactStyleTask(contactStyle, true);
                contactsListAdapter.updateList();
                addContactDialog.dismiss();
            });

            // Setting a group replaces the whole list. Any individual contacts are dropped and the
            // list becomes "GROUP~" followed by the trimmed name.
            setGroupName.setOnClickListener(v2 -> {
                String groupName = setGroupEdit.getText().toString().trim();
                contactStyle.setContactsList("GROUP" + "~" + groupName);
                contactStyleRepository.updateContactStyleTask(contactStyle, true);
                contactsListAdapter.updateList();
                addContactDialog.dismiss();
            });

            // Turns the button off, then on again only for non-empty text. With text "5" it is
            // enabled; after clearing back to "" it is disabled.
            nameNumberEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence prevText, int start, int count, int after) {
                    // not used
                }

                @Override
                public void onTextChanged(CharSequence newText, int start, int before, int count) {
                    String newButtonText = newText.toString();
                    addNameNumber.setEnabled(false);
                    if (newButtonText.length() > 0) {
                        addNameNumber.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable afterText) {
                    // not used
                }
            });

            // Any text, even spaces only, enables the group button, but the name is trimmed only
            // when saved. Three spaces therefore save "GROUP~", whose split leaves only "GROUP".
            setGroupEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence prevText, int start, int count, int after) {
                    // not used
                }

                @Override
                public void onTextChanged(CharSequence newText, int start, int before, int count) {
                    String newButtonText = newText.toString();
                    setGroupName.setEnabled(false);
                    if (newButtonText.length() > 0) {
                        setGroupName.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable afterText) {
                    // not used
                }
            });

            builder.setView(chooseView);
            builder.setNegativeButton(getConstants().getResourceString(R.string.cancel),
                    (dialog, which) -> addContactDialog.dismiss());
            // The dialog is stored in the field before show, so the dismiss calls in the lambdas
            // above can reach it.
            addContactDialog = builder.create();
            try {
                addContactDialog.show();
            } catch (Exception exception) {
                // only show toast when no language change is pending and the app is running
                if (!getConstants().getPrefBoolean(Constants.CHANGE_LANGUAGE, false)
                        && getConstants().getPrefBoolean(getConstants().APP_RUNNING, false))
                    Toast.makeText(mainActivity, getConstants().getResourceString(R.string.try_again),
                            Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return contactStyleList == null ? 0 : contactStyleList.size();
    }

    /**
     * A color of 0 means no color and shows the null_color drawable. Any other value draws a
     * swatch with 10dp rounded corners and a 1px gray border.
     */
    private void updateContactStyleColor(RowHolder holder, ContactStyle contactStyle, int color) {
        if (color == 0) {
            holder.colorSwatch.setBackgroundResource(R.drawable.null_color);
        } else {
            final GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(color);
            gradientDrawable.setStroke(1, Color.GRAY);
            gradientDrawable.setCornerRadius(getConstants().dpToPixels(10));
            holder.colorSwatch.setBackground(gradientDrawable);
        }

        // The color is written to the style and persisted each time this runs, whether from a bind
        // or from the dialog.
        contactStyle.setColor(color);
        contactStyleRepository.updateContactStyleTask(contactStyle, false);
    }

    private void chooseApp(final ContactStyle contactStyle, final Button chooseAppButton) {
        // Tapping again while a picker is open does nothing, so only one picker and one loading
        // thread exist at a time.
        if ((chooseAppDialog == null) || (!chooseAppDialog.isShowing())) {
            if (packageManager == null)
                packageManager = mainActivity.getPackageManager();

            AlertDialog.Builder chooseBuilder = new AlertDialog.Builder(mainActivity);
            LayoutInflater inflater = LayoutInflater.from(mainActivity);
            View chooseView = inflater.inflate(R.layout.choose_app_dialog, null);

            String currentStyleName = contactStyle.getStyleName();
            if (currentStyleName.isEmpty())
                currentStyleName = getConstants().getResourceString(R.string.no_name);

            TextView title = chooseView.findViewById(R.id.title);
            title.setText(String.format(getConstants().getResourceString(R.string.choose_app), currentStyleName));
            final ProgressBar progressBar = chooseView.findViewById(R.id.progressBar);
            // The spinner shows while the list and search box stay hidden until loading ends, so
            // the user can neither scroll nor filter lists that are still being filled.
            progressBar.setVisibility(View.VISIBLE);

            final SearchView appSearch = chooseView.findViewById(R.id.appSearch);
            appSearch.setVisibility(View.GONE);

            final RecyclerView appListRecycler = chooseView.findViewById(R.id.appListRecycler);
            appListRecycler.setVisibility(View.GONE);
            appListRecycler.setNestedScrollingEnabled(false);
            appListRecycler.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity);
            appListRecycler.setLayoutManager(layoutManager);
            DividerItemDecoration divider = new DividerItemDecoration(appListRecycler.getContext(),
                    layoutManager.getOrientation());
            appListRecycler.addItemDecoration(divider);
            // The adapter starts with empty lists; the worker thread below fills them.
            final ChooseAppAdapter chooseAppAdapter = new ChooseAppAdapter(contactStyle, chooseAppButton);
            appListRecycler.setAdapter(chooseAppAdapter);

            chooseBuilder.setView(chooseView);
            chooseBuilder.setNegativeButton(getConstants().getResourceString(R.string.cancel),
                    (dialog, which) -> chooseAppDialog.dismiss());
            String allAppsString = getConstants().getResourceString(R.string.all_apps);
            // "All apps" sets both app name and package to null, persists the style and clears the
            // row's button label.
            chooseBuilder.setPositiveButton(allAppsString, (dialog, which) -> {
                contactStyle.setAppName(null);
                contactStyle.setAppPackage(null);
                contactStyleRepository.updateContactStyleTask(contactStyle, true);
                chooseAppDialog.dismiss();
                chooseAppButton.setText(contactStyle.getAppName());
            });
            chooseAppDialog = chooseBuilder.create();

            // Both a submitted query and each keystroke re-filter the list. Returning false leaves
            // the SearchView's default handling in place.
            appSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    chooseAppAdapter.filterList(s);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    chooseAppAdapter.filterList(s);
                    return false;
                }
            });

            try {
                // The dialog is shown first, and only then does the worker read the installed
                // packages. The notify and the visibility changes run on the UI thread, because
                // views may only be touched there.
                chooseAppDialog.show();
                // load the installed apps off the UI thread, then reveal the list
                new Thread(() -> {
                    chooseAppAdapter.updateList();

                    mainActivity.runOnUiThread(() -> {
                        chooseAppAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        appListRecycler.setVisibility(View.VISIBLE);
                        appSearch.setVisibility(View.VISIBLE);
                    });
                }).start();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * The confirm button saves the color picked in the dialog. The neutral button clears it to 0,
     * which draws the null_color swatch.
     */
    private void colorPicker(final RowHolder holder, final ContactStyle contactStyle) {
        String styleName = contactStyle.getStyleName();
        if (styleName.isEmpty())
            styleName = getConstants().getResourceString(R.string.no_name);

        ColorDialog colorDialog = new ColorDialog(mainActivity);
        ColorDialog.ColorDialogCallback colorDialogCallback = new ColorDialog.ColorDialogCallback() {
            @Override
            public void positiveClick() {
                updateContactStyleColor(holder, contactStyle, colorDialog.getSelectedColor());
            }

            @Override
            public void neutralClick() {
                updateContactStyleColor(holder, contactStyle, 0);
            }
        };
        // The title is the style name in double quotes followed by the color string, with no_name
        // used for an empty name.
        colorDialog.setTitle("\"" + styleName + "\" " + getConstants().getResourceString(R.string.color));
        colorDialog.setColor(contactStyle.getColor());
        colorDialog.setCallback(colorDialogCallback);
        colorDialog.show();
    }

    /**
     * Each holder owns one StyleNameTextWatcher, attached once in the constructor; binds only move
     * its position.
     */
    class RowHolder extends RecyclerView.ViewHolder {

        final StyleNameTextWatcher styleNameTextWatcher = new StyleNameTextWatcher();
        final EditText title;
        final ImageView customize;
        final ImageView colorSwatch;
        final ImageButton copy;
        final ImageButton delete;
        final Button chooseApp;
        final RecyclerView contactsListRecycler;
        final Button addButton;
        final TextView removeGroupText;

        RowHolder(final View view) {
            super(view);

            title = view.findViewById(R.id.title);
            // Underlines the title, keeping any paint flags it already has.
            title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            title.addTextChangedListener(styleNameTextWatcher);
            customize = view.findViewById(R.id.customize);
            colorSwatch = view.findViewById(R.id.colorSwatch);
            copy = view.findViewById(R.id.copy);
            delete = view.findViewById(R.id.delete);
            chooseApp = view.findViewById(R.id.chooseApp);
            contactsListRecycler = view.findViewById(R.id.contactsListRecycler);
            addButton = view.findViewById(R.id.addButton);
            removeGroupText = view.findViewById(R.id.removeGroupText);

            contactsListRecycler.setNestedScrollingEnabled(false);
            contactsListRecycler.setHasFixedSize(true);
            // The inner contact list gets its own vertical layout and dividers once per holder.
            // Its adapter is replaced on every bind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity);
            contactsListRecycler.setLayoutManager(layoutManager);
            DividerItemDecoration divider = new DividerItemDecoration(contactsListRecycler.getContext(),
                    layoutManager.getOrientation());
            contactsListRecycler.addItemDecoration(divider);
        }
    }

    /**
     * Writes the row's title into the style at the stored position on every text change, including
     * the change that setText makes during a bind.
     */
    private class StyleNameTextWatcher implements TextWatcher {

        private int position;

        private void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // not used
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The position must be a valid index into contactStyleList, or get throws.
            ContactStyle currentStyle = contactStyleList.get(position);
            currentStyle.setStyleName(charSequence.toString());
            contactStyleRepository.updateContactStyleTask(currentStyle, false);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // not used
        }
    }

    /**
     * Lists the contacts of one style. Each name can be edited in place or removed, and every
     * change joins the entries back into the style's "~" string and persists it.
     */
    private class ContactsListAdapter extends RecyclerView.Adapter<ContactsListAdapter.RowHolder> {

        /**
         * Holds either the sorted individual entries or a single raw entry such as "GROUP~Family".
         */
        private final List<String> contactsList = new ArrayList<>();
        private ContactStyle contactStyle;
        private CustomizeContactsAdapter customizeContactsAdapter;

        private ContactsListAdapter(ContactStyle contactStyle, CustomizeContactsAdapter customizeContactsAdapter) {
            this.contactStyle = contactStyle;
            this.customizeContactsAdapter = customizeContactsAdapter;
            updateList();
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contact_name_row, parent, false));
        }

        @Override
        public void onBindViewHolder(final RowHolder holder, final int position) {
            final int adapterPosition = holder.getAdapterPosition();
            final String contactName = contactsList.get(adapterPosition);
            holder.delete.setOnClickListener(null);
            holder.groupName.setVisibility(View.GONE);
            boolean isGroup = false;

            // For "GROUP~Family" the groupName label is shown and the editable field gets
            // "Family".
            String[] contactNameSplit = contactName.split("~");
            if (contactNameSplit[0].equals("GROUP")) {
                holder.groupName.setVisibility(View.VISIBLE);
                isGroup = true;
            }

            // The watcher must know the position and the group flag before setText fires it. For a
            // group, the edited text is then stored again with its "GROUP~" prefix.
            holder.contactNameTextWatcher.updatePosition(position, isGroup);
            if (isGroup) {
                // an empty group name leaves only "GROUP" after the split
                holder.name.setText(contactNameSplit.length > 1 ? contactNameSplit[1] : "");
            } else {
                // The setText here also fires the watcher, which joins the list in sorted order.
                // Stored "bob~Ann" is therefore rewritten as "Ann~bob" once the rows are bound.
                holder.name.setText(contactName);
            }

            holder.delete.setOnClickListener(v -> {
                // Removed by the row's current position, as the name may have been edited since
                // this bind.
                contactsList.remove(holder.getAdapterPosition());
                // Deleting the last entry makes getContactList return null, so the style's contact
                // list becomes null.
                contactStyle.setContactsList(getContactList());
                contactStyleRepository.updateContactStyleTask(contactStyle, true);
                updateList();
            });
        }

        @Override
        public int getItemCount() {
            return contactsList.isEmpty() ? 0 : contactsList.size();
        }

        /**
         * Rebuilds the rows from the style's raw string. A group stays as one entry; otherwise the
         * entries are sorted case-insensitively, so "bob~Ann~carl" gives Ann, bob, carl. A null
         * string leaves the list empty.
         */
        private void updateList() {
            contactsList.clear();
            String rawContactsList = contactStyle.getContactsList();
            if (rawContactsList != null) {
                String[] contactNames = rawContactsList.split("~");
                if (contactNames[0].equals("GROUP")) {
                    contactsList.add(rawContactsList);
                } else {
                    List<String> unsortedContactsList = Arrays.asList(contactNames);
                    // Arrays.asList returns a fixed-size list, which still allows sorting in
                    // place.
                    unsortedContactsList.sort((s1, s2) -> s1.toLowerCase().compareTo(s2.toLowerCase()));
                    contactsList.addAll(unsortedContactsList);
                }
            }

            // Both this list and the outer adapter are refreshed, and any exception from the outer
            // notification is ignored.
            notifyDataSetChanged();
            try {
                customizeContactsAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

        /**
         * Joins the entries with "~": ["Ann", "bob"] gives "Ann~bob", and a single "GROUP~Family"
         * entry comes back unchanged. An empty list gives null, not an empty string.
         */
        private String getContactList() {
            String updatedContact;

            if (!contactsList.isEmpty()) {
                StringBuilder listBuilder = new StringBuilder();
                listBuilder.append(contactsList.get(0));
                for (String contact : contactsList.subList(1, contactsList.size())) {
                    listBuilder.append("~").append(contact);
                }
                updatedContact = listBuilder.toString();
            } else {
                updatedContact = null;
            }

            return updatedContact;
        }

        class RowHolder extends RecyclerView.ViewHolder {

            /**
             * One watcher per holder, attached once; each bind updates its position and group
             * flag.
             */
            final ContactNameTextWatcher contactNameTextWatcher = new ContactNameTextWatcher();
            final EditText name;
            final TextView groupName;
            final ImageButton delete;

            RowHolder(final View view) {
                super(view);

                groupName = view.findViewById(R.id.groupName);
                name = view.findViewById(R.id.name);
                delete = view.findViewById(R.id.delete);
                name.addTextChangedListener(contactNameTextWatcher);
            }
        }

        /**
         * Stores each edit into the shared contactsList at the bound position, then saves the
         * joined string to the style.
         */
        private class ContactNameTextWatcher implements TextWatcher {

            private int position;
            private boolean isGroup;

            private void updatePosition(int position, boolean isGroup) {
                this.position = position;
                this.isGroup = isGroup;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // not used
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (isGroup) {
                    // Typing "Fam" into a group row stores "GROUP~Fam", so the entry stays
                    // recognized as a group.
                    contactsList.set(position, "GROUP" + "~" + charSequence.toString());
                } else {
                    contactsList.set(position, charSequence.toString());
                }

                contactStyle.setContactsList(getContactList());
                contactStyleRepository.updateContactStyleTask(contactStyle, true);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // not used
            }
        }
    }

    /**
     * Keeps every installed app in appInfoList, sorted by label, and shows the subset in
     * filteredList that matches the current search.
     */
    private class ChooseAppAdapter extends RecyclerView.Adapter<ChooseAppAdapter.RowHolder> {
        private final List<ApplicationInfo> appInfoList = new ArrayList<>();
        private final List<ApplicationInfo> filteredList = new ArrayList<>();
        private ContactStyle contactStyle;
        private Button chooseAppButton;

        private ChooseAppAdapter(ContactStyle contactStyle, Button chooseAppButton) {
            this.contactStyle = contactStyle;
            this.chooseAppButton = chooseAppButton;
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.choose_app_row, parent, false));
        }

        @Override
        public void onBindViewHolder(final RowHolder holder, final int position) {
            final int adapterPosition = holder.getAdapterPosition();
            final ApplicationInfo applicationInfo = filteredList.get(adapterPosition);
            if (applicationInfo != null) {
                // The label is loaded again on each bind. The row click reuses it as the name it
                // saves.
                final String label = applicationInfo.loadLabel(packageManager).toString();
                holder.appName.setText(label);
                holder.chooseAppRow.setOnClickListener(null);

                // Icons are set either as a background or as an image bitmap depending on their
                // type, so both are cleared to stop a recycled row from showing the previous app's
                // icon.
                holder.icon.setBackground(null);
                holder.icon.setImageBitmap(null);
                holder.icon.setImageDrawable(null);
                Drawable iconDrawable = applicationInfo.loadIcon(packageManager);
                if ((iconDrawable instanceof BitmapDrawable) || (iconDrawable instanceof VectorDrawable)) {
                    try {
                        holder.icon.setBackground(iconDrawable);
                    } catch (NullPointerException exception) {
                    }
                } else {
                    // Adaptive icons are converted to a bitmap through
                    // Constants.getBitmapFromDrawable. If that fails, the icon stays blank.
                    if (iconDrawable instanceof AdaptiveIconDrawable) {
                        try {
                            Bitmap appIconBitmap = Constants.getBitmapFromDrawable(iconDrawable);
                            holder.icon.setImageBitmap(appIconBitmap);
                        } catch (Exception exception) {
                        }
                    } else {
                        // Any other drawable type is only logged, and the row shows no icon.
                        Log.d("customize", "icon is not bitmap or adaptive: " + label);
                        Log.d("customize", "type: " + iconDrawable.getClass());
                    }
                }

                // Tapping a row saves the app label and package name, persists them, updates the
                // outer row's button and closes the picker through the shared field.
                holder.chooseAppRow.setOnClickListener(v -> {
                    contactStyle.setAppName(label);
                    contactStyle.setAppPackage(applicationInfo.packageName);
                    contactStyleRepository.updateContactStyleTask(contactStyle, true);
                    chooseAppButton.setText(label);
                    chooseAppDialog.dismiss();
                });
            }
        }

        @Override
        public int getItemCount() {
            return filteredList.isEmpty() ? 0 : filteredList.size();
        }

        /**
         * Runs on the worker thread started in chooseApp. Only appInfoList is cleared here before
         * filteredList gets every app, and chooseApp calls this once for each new adapter. The
         * sort loads both labels on every comparison.
         */
        private void updateList() {
            appInfoList.clear();
            List<PackageInfo> packageList = packageManager.getInstalledPackages(0);
            for (PackageInfo packageInfo : packageList) {
                appInfoList.add(packageInfo.applicationInfo);
            }
            appInfoList.sort((info1, info2) -> {
                String name1 = info1.loadLabel(packageManager).toString();
                String name2 = info2.loadLabel(packageManager).toString();
                return name1.toLowerCase().compareTo(name2.toLowerCase());
            });
            filteredList.addAll(appInfoList);
        }

        private void filterList(String newText) {
            // A null query counts as empty. The query is trimmed and lowercased, and an empty one
            // matches every app because contains("") is true; "Mes" becomes "mes" and matches
            // "Messages".
            newText = newText == null ? "" : newText.trim().toLowerCase();
            filteredList.clear();
            for (ApplicationInfo applicationInfo : appInfoList) {
                String appName = applicationInfo.loadLabel(packageManager).toString().toLowerCase();
                if (appName.contains(newText)) {
                    filteredList.add(applicationInfo);
                }
            }
            notifyDataSetChanged();
        }

        class RowHolder extends RecyclerView.ViewHolder {

            final LinearLayout chooseAppRow;
            final ImageView icon;
            final TextView appName;

            RowHolder(final View view) {
                super(view);

                chooseAppRow = view.findViewById(R.id.chooseAppRow);
                icon = view.findViewById(R.id.icon);
                appName = view.findViewById(R.id.appName);
            }
        }
    }
}
