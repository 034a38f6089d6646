/*
 * Declares the two-step contract for command handlers: parse reads a raw command into fields, and
 * execute later applies them to the fragment.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;

/**
 * Interface for classes implementing command handler.
 */
public interface CommandHandler {
	String ARG1 = "ARG1";
	String ARG2 = "ARG2";
	String ARG3 = "ARG3";
	String ARG4 = "ARG4";
	/**
	 * Regex fragments meant to be joined into larger command patterns; COMA and COMA_MAYBE capture
	 * nothing, and UINT_ONLY is the only one anchored at both ends.
	 */
	String PAGE_NAME = "([a-zA-Z0-9-/_\\[\\] ]+)";
	String INTEGER = "(\\d+)";
	String POTENTIAL_SIGNED_INTEGER = "([+-]?\\s*[a-fA-F0-9]+)";
	String RANGE = "([\\.&0-9]+)";
	String UINT_ONLY = "^[0-9]+$";
	String COLOR = "([#a-zA-Z0-9]+)";
	String COMA = "\\s*,\\s*";
	String COMA_MAYBE = "\\s*,?";
	String TEXT = "(.*)";

	/**
	 * Runs before execute; implementations keep what they parse in fields that execute reads.
	 */
	void parse(String command, short port, Tp4Fragment activity);

	void execute(Tp4Fragment activity);
}
