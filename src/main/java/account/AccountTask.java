package account;

/**
 * The voice assistant settings screen as SettingsHolder knows it
 * (VoiceAssistantConfigurationActivity). Marker interface with no members.
 */
public interface AccountTask {}
