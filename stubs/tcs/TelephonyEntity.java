// Stand-in for the host app's telephony entity: the base of what the interceptors hand over (SMS, calls).
package tcs;

public class TelephonyEntity {
}
