package app.protect;

/** View side of the protect menu (Z.protect.ProtectMenuActivity implements it): messages and errors. */
public interface ProtectView {
}
