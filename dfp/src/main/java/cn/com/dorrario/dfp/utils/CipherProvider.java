/*
 * Carries a cipher provider name and a transformation string as mutable settings, defaulting to
 * the SunJCE provider with plain RSA when a constructor leaves either unset.
 */
package cn.com.dorrario.dfp.utils;

public class CipherProvider {

    private String name = "SunJCE";
    private String transforms = "RSA";

    public CipherProvider() {

    }

    /**
     * Only the name is replaced here; the transformation keeps its RSA default.
     */
    public CipherProvider(String cipherName) {
        name = cipherName;
    }

    public CipherProvider(String cipherName, String cipherTransforms) {
        name = cipherName;
        transforms = cipherTransforms;
    }

    public CipherProvider(String cipherName, String cipherTransforms, String padding) {
        name = cipherName;
        transforms = cipherTransforms;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTransforms() {
        return transforms;
    }

    public void setTransforms(String transforms) {
        this.transforms = transforms;
    }

}
