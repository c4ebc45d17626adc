package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push SDK's MiPushCommandMessage (the SDK is not served here): the result of a
 * command such as the registration, with its arguments (the registration id).
 */
public class MiPushCommandMessage implements Serializable {

    public static final String COMMAND_REGISTER = "register";

    private String command;
    private ArrayList<String> commandArguments = new ArrayList<>();

    public MiPushCommandMessage(String command, List<String> commandArguments) {
        this.command = command;
        if (commandArguments != null) {
            this.commandArguments.addAll(commandArguments);
        }
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }
}
