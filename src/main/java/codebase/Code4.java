package codebase;

/** Base class of the CodeBase session classes. */

public abstract class Code4 {
}
