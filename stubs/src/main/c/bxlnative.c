/*
 * STAND-IN for the native serial and USB libraries (bxl<bits>Com, bxl<bits>Usb) that SerialNative and
 * UsbNative load; the real ones talk to devices this machine does not have. A port is a TCP connection
 * to a printer stand-in on loopback. Settings file (Java properties; path from the system property
 * "comms.settings", default "comms.properties"):
 *   native.port.NAME=host:port                  a serial port NAME
 *   native.usb.NAME=VID:PID:SERIAL@host:port    a USB device NAME, listed by searchUsbPort/checkUsbPort
 * Connected means the connection to the printer stand-in is up.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/ioctl.h>
#include <sys/socket.h>
#include <unistd.h>

#define SLOTS 256

static int sockets[SLOTS];
static int errors[SLOTS];
static int nextHandle = 20000;

/* the settings file, opened for reading; NULL when there is none */
static FILE *openSettings(JNIEnv *env) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jstring path = (*env)->CallStaticObjectMethod(env, system, getProperty,
			(*env)->NewStringUTF(env, "comms.settings"), (*env)->NewStringUTF(env, "comms.properties"));
	const char *file = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *in = fopen(file, "r");
	(*env)->ReleaseStringUTFChars(env, path, file);
	return in;
}

/* the value of KEY in the settings file, copied to value; 0 when absent */
static int setting(JNIEnv *env, const char *key, char *value, size_t size) {
	FILE *in = openSettings(env);
	if (in == NULL)
		return 0;
	char line[512];
	size_t length = strlen(key);
	int found = 0;
	while (!found && fgets(line, sizeof line, in)) {
		line[strcspn(line, "\r\n")] = 0;
		if (strncmp(line, key, length) == 0 && line[length] == '=') {
			snprintf(value, size, "%s", line + length + 1);
			found = 1;
		}
	}
	fclose(in);
	return found;
}

/* connects handle's slot to "host:port"; JNI_TRUE when connected */
static jboolean connectTo(int handle, const char *address) {
	char host[128];
	int port;
	if (sscanf(address, "%127[^:]:%d", host, &port) != 2)
		return JNI_FALSE;
	int slot = handle % SLOTS;
	if (sockets[slot] > 0)
		close(sockets[slot]);
	sockets[slot] = 0;
	int fd = socket(AF_INET, SOCK_STREAM, 0);
	struct sockaddr_in target = { .sin_family = AF_INET, .sin_port = htons(port) };
	inet_pton(AF_INET, host, &target.sin_addr);
	if (connect(fd, (struct sockaddr *) &target, sizeof target) != 0) {
		errors[slot] = errno;
		close(fd);
		return JNI_FALSE;
	}
	sockets[slot] = fd;
	return JNI_TRUE;
}

static jboolean isUp(int handle) {
	int fd = sockets[handle % SLOTS];
	char probe;
	if (fd <= 0)
		return JNI_FALSE;
	ssize_t n = recv(fd, &probe, 1, MSG_PEEK | MSG_DONTWAIT);
	if (n == 0 || (n < 0 && errno != EAGAIN && errno != EWOULDBLOCK)) {
		close(fd);
		sockets[handle % SLOTS] = 0;
		return JNI_FALSE;
	}
	return JNI_TRUE;
}

static jint writeTo(JNIEnv *env, jbyteArray data, jint offset, jint length, jint handle) {
	int fd = sockets[handle % SLOTS];
	if (fd <= 0)
		return 0;
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	ssize_t n = send(fd, bytes + offset, length, MSG_NOSIGNAL);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	if (n < 0)
		errors[handle % SLOTS] = errno;
	return n < 0 ? 0 : (jint) n;
}

static jint readFrom(JNIEnv *env, jbyteArray data, jint handle) {
	int fd = sockets[handle % SLOTS];
	if (fd <= 0 || !isUp(handle))
		return 0;
	jsize size = (*env)->GetArrayLength(env, data);
	jbyte buffer[4096];
	ssize_t n = recv(fd, buffer, size < (jsize) sizeof buffer ? size : (jsize) sizeof buffer, MSG_DONTWAIT);
	if (n <= 0)
		return 0;
	(*env)->SetByteArrayRegion(env, data, 0, (jsize) n, buffer);
	return (jint) n;
}

static jint available(jint handle) {
	int count = 0;
	if (sockets[handle % SLOTS] > 0)
		ioctl(sockets[handle % SLOTS], FIONREAD, &count);
	return count;
}

static jboolean closePort(jint handle) {
	int slot = handle % SLOTS;
	if (sockets[slot] > 0)
		close(sockets[slot]);
	sockets[slot] = 0;
	return JNI_TRUE;
}

/* ---- SerialNative */

JNIEXPORT jboolean JNICALL Java_com_bixolon_comms_port_serial_SerialNative_open(JNIEnv *env, jobject self, jobject parameters, jint handle) {
	jmethodID getName = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, parameters), "getComPortNumber", "()Ljava/lang/String;");
	jstring name = (*env)->CallObjectMethod(env, parameters, getName);
	const char *text = (*env)->GetStringUTFChars(env, name, NULL);
	char key[160], address[160];
	snprintf(key, sizeof key, "native.port.%s", text);
	(*env)->ReleaseStringUTFChars(env, name, text);
	return setting(env, key, address, sizeof address) ? connectTo(handle, address) : JNI_FALSE;
}
JNIEXPORT jboolean JNICALL Java_com_bixolon_comms_port_serial_SerialNative_close(JNIEnv *env, jobject self, jint handle) { return closePort(handle); }
JNIEXPORT jint JNICALL Java_com_bixolon_comms_port_serial_SerialNative_write(JNIEnv *env, jobject self, jbyteArray data, jint offset, jint length, jint handle) { return writeTo(env, data, offset, length, handle); }
JNIEXPORT jint JNICALL Java_com_bixolon_comms_port_serial_SerialNative_read(JNIEnv *env, jobject self, jbyteArray data, jint handle) { return readFrom(env, data, handle); }
JNIEXPORT jint JNICALL Java_com_bixolon_comms_port_serial_SerialNative_readAvailable(JNIEnv *env, jobject self, jint handle) { return available(handle); }
JNIEXPORT jboolean JNICALL Java_com_bixolon_comms_port_serial_SerialNative_isConnected(JNIEnv *env, jobject self, jint handle) { return isUp(handle); }
JNIEXPORT jint JNICALL Java_com_bixolon_comms_port_serial_SerialNative_getErrorCode(JNIEnv *env, jobject self, jint handle) { return errors[handle % SLOTS]; }
JNIEXPORT jint JNICALL Java_com_bixolon_comms_port_serial_SerialNative_createPort(JNIEnv *env, jobject self) { return nextHandle++; }
JNIEXPORT jint JNICALL Java_com_bixolon_comms_port_serial_SerialNative_deletePort(JNIEnv *env, jobject self, jint handle) { closePort(handle); return 0; }

/* ---- UsbNative */

/* finds native.usb.NAME=VID:PID:SERIAL@address for name; fills the parts */
static int usbDevice(JNIEnv *env, const char *name, char *vid, char *pid, char *serial, char *address) {
	char key[160], value[256];
	snprintf(key, sizeof key, "native.usb.%s", name);
	if (!setting(env, key, value, sizeof value))
		return 0;
	return sscanf(value, "%31[^:]:%31[^:]:%63[^@]@%127s", vid, pid, serial, address) == 4;
}

/* the names of the listed USB devices with these ids, and this serial unless it is NULL, in file order */
static int usbMatches(JNIEnv *env, const char *v, const char *p, const char *s, char names[][64], int max) {
	char line[512], vid[32], pid[32], serial[64], address[128];
	int count = 0;
	FILE *in = openSettings(env);
	while (in && count < max && fgets(line, sizeof line, in))
		if (sscanf(line, "native.usb.%63[^=]=%31[^:]:%31[^:]:%63[^@]@%127s", names[count], vid, pid, serial, address) == 5
				&& !strcasecmp(vid, v) && !strcasecmp(pid, p) && (s == NULL || !strcasecmp(serial, s)))
			count++;
	if (in)
		fclose(in);
	return count;
}

JNIEXPORT jboolean JNICALL Java_com_bixolon_comms_port_usb_UsbNative_open(JNIEnv *env, jobject self, jstring deviceName, jint handle) {
	const char *name = (*env)->GetStringUTFChars(env, deviceName, NULL);
	char vid[32], pid[32], serial[64], address[128];
	int found = usbDevice(env, name, vid, pid, serial, address);
	(*env)->ReleaseStringUTFChars(env, deviceName, name);
	return found ? connectTo(handle, address) : JNI_FALSE;
}
JNIEXPORT jboolean JNICALL Java_com_bixolon_comms_port_usb_UsbNative_close(JNIEnv *env, jobject self, jint handle) { return closePort(handle); }
JNIEXPORT jint JNICALL Java_com_bixolon_comms_port_usb_UsbNative_write(JNIEnv *env, jobject self, jbyteArray data, jint offset, jint size, jint handle) { return writeTo(env, data, offset, size, handle); }
JNIEXPORT jint JNICALL Java_com_bixolon_comms_port_usb_UsbNative_read(JNIEnv *env, jobject self, jbyteArray data, jint handle) { return readFrom(env, data, handle); }
JNIEXPORT jint JNICALL Java_com_bixolon_comms_port_usb_UsbNative_readAvailable(JNIEnv *env, jobject self, jint handle) { return available(handle); }
JNIEXPORT jboolean JNICALL Java_com_bixolon_comms_port_usb_UsbNative_isConnected(JNIEnv *env, jobject self, jint handle) { return isUp(handle); }
JNIEXPORT jint JNICALL Java_com_bixolon_comms_port_usb_UsbNative_getErrorCode(JNIEnv *env, jobject self, jint handle) { return errors[handle % SLOTS]; }
JNIEXPORT jint JNICALL Java_com_bixolon_comms_port_usb_UsbNative_createPort(JNIEnv *env, jobject self) { return nextHandle++; }
JNIEXPORT jint JNICALL Java_com_bixolon_comms_port_usb_UsbNative_deletePort(JNIEnv *env, jobject self, jint handle) { closePort(handle); return 0; }

/* PortManager passes (vendorId, productId, serialNumber): the name of that device, or "" */
JNIEXPORT jstring JNICALL Java_com_bixolon_comms_port_usb_UsbNative_checkUsbPort(JNIEnv *env, jobject self, jstring vendorId, jstring productId, jstring serialNumber) {
	char names[1][64];
	const char *v = (*env)->GetStringUTFChars(env, vendorId, NULL), *p = (*env)->GetStringUTFChars(env, productId, NULL),
			*s = (*env)->GetStringUTFChars(env, serialNumber, NULL);
	int found = usbMatches(env, v, p, s, names, 1);
	(*env)->ReleaseStringUTFChars(env, vendorId, v);
	(*env)->ReleaseStringUTFChars(env, productId, p);
	(*env)->ReleaseStringUTFChars(env, serialNumber, s);
	return (*env)->NewStringUTF(env, found ? names[0] : "");
}

/* PortManager passes (vendorId, productId): the names of the devices with those ids */
JNIEXPORT jobjectArray JNICALL Java_com_bixolon_comms_port_usb_UsbNative_searchUsbPort(JNIEnv *env, jobject self, jstring vendorId, jstring productId) {
	char names[32][64];
	const char *v = (*env)->GetStringUTFChars(env, vendorId, NULL), *p = (*env)->GetStringUTFChars(env, productId, NULL);
	int found = usbMatches(env, v, p, NULL, names, 32);
	(*env)->ReleaseStringUTFChars(env, vendorId, v);
	(*env)->ReleaseStringUTFChars(env, productId, p);
	jobjectArray ports = (*env)->NewObjectArray(env, found, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < found; i++)
		(*env)->SetObjectArrayElement(env, ports, i, (*env)->NewStringUTF(env, names[i]));
	return ports;
}
