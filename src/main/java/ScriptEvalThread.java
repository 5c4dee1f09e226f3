/**
 * Thread used to evaluate JavaScript code snippets.
 */
class ScriptEvalThread extends Thread
{
    private final AppletBridge owner;

    private final String script;

    ScriptEvalThread(AppletBridge ownerArg, String scriptArg)
    {
        super();
        owner = ownerArg;
        script = scriptArg;
    }

    public void run()
    {
        // Runs the script once in the owner's window on this thread, so the creating loop does not
        // wait for it.
        AppletBridge.getWindow(owner).eval(script);
    }
}
