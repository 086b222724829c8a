package app.protect;

/** Protect menu screen (Z.protect.ProtectMenuActivity implements it). */
public interface ProtectMenuHost {
}
