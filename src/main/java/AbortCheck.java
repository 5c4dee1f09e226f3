// An interface for a function that determines if an action is wanted to be
// aborted.
interface AbortCheck {
    // A function that returns true or false if an action is wanted to be
    // aborted or not.
    public boolean IsAborted();
} // interface AbortCheck
