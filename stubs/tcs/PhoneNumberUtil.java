// Stand-in for the host app's phone number helper: PhoneNumbers.normalize under another name.
package tcs;

public class PhoneNumberUtil extends PhoneNumbers {
}
