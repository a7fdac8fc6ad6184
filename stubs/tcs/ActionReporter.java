// Stand-in for the host app's action reporter: Reporter.report under another name.
package tcs;

public class ActionReporter extends Reporter {
}
