// Stand-in for the host app's number helper: PhoneNumbers.normalize under another name.
package tcs;

public class NumberUtil extends PhoneNumbers {
}
