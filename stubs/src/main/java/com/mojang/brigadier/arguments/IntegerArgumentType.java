// Stand-in for brigadier's IntegerArgumentType (not the real library): an int within a range.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        int end = 0;
        while (end < word.length() && isAllowedNumber(word.charAt(end))) {
            end++;
        }
        String number = word.substring(0, end);
        if (number.isEmpty()) {
            throw new CommandSyntaxException("Expected integer");
        }
        int result;
        try {
            result = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + number + "'");
        }
        if (result < minimum) {
            throw new CommandSyntaxException("Integer must not be less than " + minimum + ", found " + result);
        }
        if (result > maximum) {
            throw new CommandSyntaxException("Integer must not be more than " + maximum + ", found " + result);
        }
        // Brigadier's integer argument stops reading at the end of the number and leaves the
        // trailing-data error to the dispatcher. This stub reports it here, after the range
        // checks.
        if (end < word.length()) {
            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
        }
        return result;
    }

    private static boolean isAllowedNumber(char c) {
        return c >= '0' && c <= '9' || c == '.' || c == '-';
    }

    @Override
    public String toString() {
        return "integer(" + minimum + ", " + maximum + ")";
    }
}
