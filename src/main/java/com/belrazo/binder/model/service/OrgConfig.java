package com.belrazo.binder.model.service;

/**
 * Organization settings read through the SDK client. The boolean getters return false and the path
 * getters return null when no value can be read. getString and getInt fall back to defValue, and
 * reset makes the next tag read reload from the client.
 */
public interface OrgConfig {
    /**
     * Checks if has branding.
     *
     * @return true if has, otherwise not.
     */
    public boolean hasBranding();

    /**
     * Checks if the logo is hidden.
     *
     * @return true if hide, otherwise not.
     */
    public boolean isHideLogo();

    /**
     * Gets the file path of binder cover.
     *
     * @return null if no binder cover, otherwise the path is returned.
     */
    public String getCoverPath();

    /**
     * Gets the file path of record watermark.
     *
     * @return null if no record watermark, otherwise the path is returned.
     */
    public String getWaterMarkPath();

    /**
     * Gets the string value of specified key.
     *
     * @param key      The tag key.
     * @param defValue The default value if no tag or error occurs.
     */
    public String getString(String key, String defValue);

    /**
     * Gets the integer value of specified key.
     *
     * @param key      The tag key.
     * @param defValue The default value if no tag or error occurs.
     */
    public int getInt(String key, int defValue);

    /**
     * Clears the cached organization tags.
     */
    public void reset();
}
