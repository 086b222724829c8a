package com.sylemex.sentiolibrary.models;

/**
 * What the signed-in user may see and do in a location, from the user's permission type there
 * (Location.UserSettings.PermissionType, or its code as stored in the location table).
 * Owners may do everything; admins everything but what only the owner decides; installers may set
 * devices up but not manage people; guests only use what they were given.
 */
public final class LocationPermissions {

    /**
     * Never null after construction, since a null argument is stored as GUEST.
     */
    public final Location.UserSettings.PermissionType type;

    /** The user has access to the location at all. */
    public final boolean granted;

    // Devices
    public final boolean canEdit;
    public final boolean canEditSettings;
    public final boolean canManage;
    public final boolean advancedSettingsEnabled;
    public final boolean canAddDevices;
    public final boolean canUpdateFirmware;
    public final boolean canModifyPosition;
    public final boolean showTxPower;
    public final boolean movementSafeEnabled;
    public final boolean deleteEnabled;
    public final boolean canDelete;
    public final boolean barriersEnabled;
    public final boolean allowsBarrierAccess;

    // Alerts and activity
    public final boolean showAlerts;
    public final boolean canViewAlerts;
    public final boolean canViewActivity;

    // Triggers, invitations, reservations
    public final boolean canEditTriggers;
    public final boolean canManageTriggers;
    /** Invitations may be made (guests reach the form only as superguests, which the server checks too). */
    public final boolean canCreate;
    public final boolean canManageInvitations;
    public final boolean invitationsEnabled;
    public final boolean superguestAllowed;
    public final boolean superguestInvitationsEnabled;
    public final boolean reservationsEnabled;
    /** Invitations: who may be invited as installer, and what may be done to sent invitations. */
    public final boolean installersAllowed;
    public final boolean allowsDelete;
    public final boolean allowsResend;
    public final boolean allowsRoomChanges;
    public final boolean allowsRemoteClockins;
    /** The user may send invitations (owners, admins; guests only as superguests). */
    public final boolean isSuperguest;

    // Rooms
    public final boolean roomsEnabled;
    public final boolean roomChangeEnabled;

    // Location settings: what is shown, and what may be changed
    public final boolean showName;
    public final boolean nameEditable;
    public final boolean showTimezone;
    public final boolean timezoneEditable;
    public final boolean showCoordinates;
    public final boolean showCustomization;
    public final boolean showMainWindow;
    public final boolean mainWindowEditable;
    public final boolean showNotifications;
    public final boolean notificationsEditable;
    public final boolean showShareData;
    public final boolean shareDataEditable;
    /** Settings of the location itself (name, place, options) may be changed. */
    public final boolean primarySetting;
    /** The user's own settings in the location (notifications, main window) may be changed. */
    public final boolean secondarySetting;
    public final boolean editableInMain;
    public final boolean editableInOther;
    /** Removing the location must first check it has no devices left (owners only). */
    public final boolean checkLocationEmpty;

    public LocationPermissions(Location.UserSettings.PermissionType type) {
        // A null type counts as GUEST, not NO_ACCESS, so it still yields granted access with
        // guest-level flags.
        if (type == null)
            type = Location.UserSettings.PermissionType.GUEST;
        this.type = type;
        // OWNER_TRANSFER gets full owner rights. The tiers nest: owner implies admin, and admin
        // implies installer. For ADMIN, owner is false while admin and installer are true.
        boolean owner = type == Location.UserSettings.PermissionType.OWNER
                || type == Location.UserSettings.PermissionType.OWNER_TRANSFER;
        boolean admin = owner || type == Location.UserSettings.PermissionType.ADMIN;
        boolean installer = admin || type == Location.UserSettings.PermissionType.INSTALLER;
        // Every other type is granted, including GUEST. Guest-level flags below are set from this
        // alone.
        this.granted = type != Location.UserSettings.PermissionType.NO_ACCESS
                && type != Location.UserSettings.PermissionType.UNKNOWN;

        this.canEdit = installer;
        this.canEditSettings = installer;
        this.canManage = installer;
        this.advancedSettingsEnabled = installer;
        this.canAddDevices = installer;
        this.canUpdateFirmware = installer;
        this.canModifyPosition = installer;
        this.showTxPower = installer;
        this.movementSafeEnabled = installer;
        this.deleteEnabled = installer;
        this.canDelete = installer;
        // Barriers are usable by anyone with access, guests included.
        this.barriersEnabled = granted;
        this.allowsBarrierAccess = granted;

        this.showAlerts = installer;
        this.canViewAlerts = installer;
        this.canViewActivity = installer;

        this.canEditTriggers = admin;
        this.canManageTriggers = admin;
        // Set from granted rather than from a role. The superguest rule lives on the form and
        // server side.
        this.canCreate = granted;
        this.canManageInvitations = admin;
        this.invitationsEnabled = admin;
        this.superguestAllowed = admin;
        // A guest invites only as a superguest (Location.UserSettings.isSuperguest).
        this.superguestInvitationsEnabled = granted;
        this.reservationsEnabled = admin;
        // Only owners, including OWNER_TRANSFER, may invite installers. Admins may not.
        this.installersAllowed = owner;
        this.allowsDelete = admin;
        this.allowsResend = admin;
        this.allowsRoomChanges = admin;
        this.allowsRemoteClockins = admin;
        this.isSuperguest = granted;

        this.roomsEnabled = installer;
        this.roomChangeEnabled = installer;

        this.showName = granted;
        this.nameEditable = admin;
        // Installers see the timezone and coordinates, but only admins and owners may change the
        // timezone.
        this.showTimezone = installer;
        this.timezoneEditable = admin;
        this.showCoordinates = installer;
        this.showCustomization = admin;
        // The main-window and notification settings belong to the user, so anyone with access may
        // view and change them.
        this.showMainWindow = granted;
        this.mainWindowEditable = granted;
        this.showNotifications = granted;
        this.notificationsEditable = granted;
        this.showShareData = admin;
        this.shareDataEditable = admin;
        this.primarySetting = admin;
        this.secondarySetting = granted;
        this.editableInMain = admin;
        this.editableInOther = granted;
        // Owner-only, matching the rule that only the owner removes the location.
        this.checkLocationEmpty = owner;
    }

    /** Permissions of a permission type. */
    public static LocationPermissions of(Location.UserSettings.PermissionType type) {
        return new LocationPermissions(type);
    }

    /** Permissions of a permission type code (Location.LOCATION_TYPE_*). */
    public static LocationPermissions of(int code) {
        // Enum valueOf throws IllegalArgumentException if the name is not a PermissionType
        // constant, and NullPointerException if it is null. No fallback to GUEST happens on this
        // path.
        return new LocationPermissions(Location.UserSettings.PermissionType.valueOf(
                Location.UserSettings.PermissionType.permissionNameForCode(code)));
    }

    /**
     * This and the following factory methods only delegate to of, and each call builds a new
     * instance.
     */
    public static LocationPermissions from(Location.UserSettings.PermissionType type) {
        return of(type);
    }

    public static LocationPermissions from(int code) {
        return of(code);
    }

    public static LocationPermissions fromType(int code) {
        return of(code);
    }

    public static LocationPermissions fromCode(int code) {
        return of(code);
    }

    public static LocationPermissions fromValue(int code) {
        return of(code);
    }

    public static LocationPermissions forRole(int code) {
        return of(code);
    }

    public static LocationPermissions forPermissionType(int code) {
        return of(code);
    }

    public static LocationPermissions fromPermissionType(int code) {
        return of(code);
    }

    public static LocationPermissions fromPermissionType(Location.UserSettings.PermissionType type) {
        return of(type);
    }

    public static LocationPermissions forPermission(Location.UserSettings.PermissionType type) {
        return of(type);
    }

    public static LocationPermissions parse(Location.UserSettings.PermissionType type) {
        return of(type);
    }
}
