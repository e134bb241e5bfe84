// Stand-in for Minecraft's ResourceLocationException (not the real game): a malformed resource id.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
