/*
 * Shows the user's profile, and edits or creates it in a dialog. The "crear" extra sets the mode.
 * In edit mode (0) the stored user is loaded through LoginController, and the dialog hides the
 * password fields and locks the employee number. Name, phone, e-mail and description are kept in
 * an AppSettings object, while the employee number and password go to AppConfig. Saving checks the
 * dialog, derives a user name when there is none, stores the user, closes the dialog and refreshes
 * the profile labels.
 */
package com.ralviria.laboresagricolas;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviria.laboresagricolas.controller.LoginController;
import com.ralviria.laboresagricolas.controller.SettingsStore;
import com.ralviria.laboresagricolas.model.AppSettings;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;

public class MactyUsuario extends AppCompatActivity {

    int mode = 0; //0 = Edicion, 1 = Creacion
    LayoutInflater inflater;
    View dialogView;
    /**
     * Holds the dialog from the latest showCreateDialog call; saveUsuario dismisses it after a
     * save that passes validation.
     */
    AlertDialog dialog = null;

    Intent intent;
    Menu menu;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBar;
    LoginController usuarioStore;
    AppUtils utils = new AppUtils();
    /**
     * Replaced by the stored user in edit mode. In create mode this empty instance is filled in
     * and saved.
     */
    AppSettings usuario = new AppSettings();
    /**
     * Obtained from AppConfig.getInstance(). saveUsuario writes the employee number and password
     * here rather than into usuario.
     */
    AppConfig appConfig = AppConfig.getInstance();

    /**
     * Checks the name, employee number and phone in that order, and the form fails at the first
     * one for which validateRequired returns true. E-mail and description are not checked. The
     * password comparison also runs in edit mode, where the password fields are hidden.
     */
    private Boolean validateForm(View view) {
        if (utils.validateRequired((EditText)view.findViewById(R.id.txtNombreUsuario)))
            return false;
        if (utils.validateRequired((EditText)view.findViewById(R.id.txtNumeroDeEmpleado)))
            return false;
        if (utils.validateRequired((EditText)view.findViewById(R.id.txtNumeroDeTelefono)))
            return false;

        String password = ((EditText)view.findViewById(R.id.txtContraseña)).getText().toString();
        String passwordConfirm = ((EditText)view.findViewById(R.id.txtConfirmaContraseña)).getText().toString();

        if (!password.equals(passwordConfirm)) {
            // The mismatch message opens as a separate dialog over the form dialog.
            utils.buildMessageDialog("Las contraseñas ingresadas no son iguales, favor de verificar", this).show();
            return false;
        }

        return true;
    }

    private void bindSaveButton(final View root) {
        // root is the inflated dialog view, so saveUsuario reads the fields typed into the dialog
        // and not the activity layout.
        Button btnAgregar = root.findViewById(R.id.btnGrabar);
        btnAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUsuario(root);
            }
        });
    }

    private void setupAppBar() {
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean collapsed = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The full scroll range is read on the first offset change and then cached.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset is 0 when the bar is fully expanded and -scrollRange when fully
                // collapsed. With a range of 300, an offset of -300 gives 0 here and shows the
                // menu item. After that, any other offset hides the item once, and the collapsed
                // flag stops this from repeating on every scroll step.
                if (scrollRange + offset == 0) {
                    collapsed = true;
                    // showMenuItem and hideMenuItem need the menu that onCreateOptionsMenu stores.
                    showMenuItem(R.id.nav_usuario);
                } else  if (collapsed) {
                    collapsed = false;
                    hideMenuItem(R.id.nav_usuario);
                }
            }
        });

        FloatingActionButton mButton = findViewById(R.id.fabUsuario);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateDialog();
            }
        });
    }

    private void showCreateDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, it closes only through Cancelar or a save that
        // passes validation.
        builder.setCancelable(false);
        inflater = getLayoutInflater();
        // Each call inflates a fresh view, so the form always starts from the current usuario and
        // AppConfig values.
        dialogView = inflater.inflate(R.layout.tecleo_usuario, null);
        fillForm(dialogView);
        bindSaveButton(dialogView);

        builder.setTitle("Creacion de Usuario");

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setView(dialogView);

        dialog = builder.create();
        dialog.show();
    }

    private void saveUsuario(View view) {
        if (validateForm(view)) {
            usuario.setName(((EditText)view.findViewById(R.id.txtNombreUsuario)).getText().toString());
            // For a name typed as "ab cd ef", the split gives three words and the user name
            // becomes MOV\acd, because the literal "MOV\\" is a single backslash. A one-word name
            // "ab" gives MOV\ab.
            if (usuario.getUserName().isEmpty()) {
                // User name: first initial plus the second word of the name, or the whole name
                String[] nombre = usuario.getName().split(" ");
                if (nombre.length > 1) {
                    usuario.setUserName("MOV\\" + nombre[0].charAt(0) + nombre[1]);
                }
                else
                    usuario.setUserName("MOV\\" + usuario.getName());
            }
            // The employee number and password go to the shared AppConfig instance, not into
            // usuario. Edit mode hides the password fields, so there the password is kept.
            appConfig.setUserName(((EditText)view.findViewById(R.id.txtNumeroDeEmpleado)).getText().toString());
            usuario.setPhone(((EditText)view.findViewById(R.id.txtNumeroDeTelefono)).getText().toString());
            usuario.setEmail(((EditText)view.findViewById(R.id.txtCorreo)).getText().toString());
            usuario.setDescription(((EditText)view.findViewById(R.id.txtDescripcion)).getText().toString());
            if (mode != 0)
                appConfig.setPassword(((EditText)view.findViewById(R.id.txtContraseña)).getText().toString());

            // Runs only after validation passes. The dialog is dismissed and the labels are
            // refreshed from the values now held in usuario and appConfig.
            usuarioStore.saveUser(usuario);
            dialog.dismiss();
            refreshLabels();
        }
    }

    /**
     * lblUsuario shows getUserName, the derived user name.
     */
    private void refreshLabels() {
        ((TextView)findViewById(R.id.lblUsuario)).setText(usuario.getUserName());
        ((TextView)findViewById(R.id.lblNombre)).setText(usuario.getName());
        ((TextView)findViewById(R.id.lblNumeroDeEmpleado)).setText(appConfig.getUserName());
        ((TextView)findViewById(R.id.lblCorreo)).setText(usuario.getEmail());
        ((TextView)findViewById(R.id.lblTelefono)).setText(usuario.getPhone());
        ((TextView)findViewById(R.id.lblDescripcion)).setText(usuario.getDescription());
        ((TextView)findViewById(R.id.lblIdDispositivo)).setText(utils.getAndroidId(this));
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Mi Perfil");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle("Mi Perfil");
        // A transparent expanded title means the title shows only once the toolbar collapses.
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
        collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.colorPrimaryDark));

        appBar = (AppBarLayout) findViewById(R.id.app_bar);

        // usuarioStore is created here, so loadUsuario and saveUsuario need setupToolbar to have
        // run first.
        usuarioStore = new LoginController(this);
    }

    private void fillForm(View view) {
        // Mode 0 is edit mode: the password block is hidden and the employee number cannot be
        // changed. Any other mode shows and enables both.
        if (mode == 0) {
            ((LinearLayout)view.findViewById(R.id.llyPassword)).setVisibility(View.GONE);
            ((EditText)view.findViewById(R.id.txtNumeroDeEmpleado)).setEnabled(false);
        } else {
            ((LinearLayout)view.findViewById(R.id.llyPassword)).setVisibility(View.VISIBLE);
            ((EditText)view.findViewById(R.id.txtNumeroDeEmpleado)).setEnabled(true);
        }

        ((EditText)view.findViewById(R.id.txtNombreUsuario)).setText(usuario.getName());
        ((EditText)view.findViewById(R.id.txtNumeroDeEmpleado)).setText(appConfig.getUserName());
        ((EditText)view.findViewById(R.id.txtNumeroDeTelefono)).setText(usuario.getPhone());
        ((EditText)view.findViewById(R.id.txtCorreo)).setText(usuario.getEmail());
        ((EditText)view.findViewById(R.id.txtDescripcion)).setText(usuario.getDescription());

        Button btnAgregar = view.findViewById(R.id.btnGrabar);
        // Underlines the save button's text by adding UNDERLINE_TEXT_FLAG to the flags it already
        // has.
        btnAgregar.setPaintFlags(((Button)view.findViewById(R.id.btnGrabar)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        // With no extras, mode stays at its default of 0 and the screen opens in edit mode. The
        // "crear" value is read as text and parsed to an integer.
        if (extras != null)
            mode = Integer.valueOf(extras.get("crear").toString());
    }

    private void loadUsuario() {
        if (mode == 0) {
            // In create mode, usuario stays the empty AppSettings created with the field.
            usuario = usuarioStore.loadUser();
        }
    }

    private void goBack() {
        // After creating a user, leaving goes to MactyLogin. In edit mode,
        // SettingsStore.checkId("1") picks between the two labor screens.
        if (mode == 1)
            intent = new Intent().setClass(this, MactyLogin.class);
        else {
            SettingsStore settings = new SettingsStore(this);
            if (settings.checkId("1"))
                intent = new Intent().setClass(this, MactyLaboresMaquinaria.class);
            else
                intent = new Intent().setClass(this, MactyLaboresManoDeObra.class);
        }
        startActivity(intent);
        finish();
    }

    private void hideMenuItem(int id) {
        MenuItem item = menu.findItem(id);
        item.setVisible(false);
    }

    private void showMenuItem(int id) {
        MenuItem item = menu.findItem(id);
        item.setVisible(true);
    }

    @Override
    public void onBackPressed() {
        goBack();
        // goBack has already started the next screen and finished this one before the default back
        // handling runs.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.macty_usuario);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setupToolbar();
        setupAppBar();
        // readExtras must come before loadUsuario, which loads only in mode 0. refreshLabels then
        // shows either the loaded user or the empty one.
        readExtras();
        loadUsuario();
        refreshLabels();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mnu_usuario, menu);
        this.menu = menu;
        // The profile item starts hidden, and the app bar listener shows it once the bar
        // collapses.
        hideMenuItem(R.id.nav_usuario);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                return true;
            case R.id.nav_usuario:
                // This menu item opens the same dialog as the floating button.
                showCreateDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
