// Stand-in for brigadier's CommandSyntaxException (not the real library): a command that cannot be parsed or run.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(Message message) {
        super(message.getString(), null, false, false);
    }

    public CommandSyntaxException(String message) {
        this(() -> message);
    }
}
