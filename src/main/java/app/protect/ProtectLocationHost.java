package app.protect;

/** Screen bound to the current location's protection (Z.protect.ProtectMenuActivity implements it). */
public interface ProtectLocationHost extends ProtectView {
}
