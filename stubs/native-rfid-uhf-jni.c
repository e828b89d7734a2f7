/*
 * Stand-in for native-rfid-uhf-jni, the module maker's driver for the UHF RFID reader module (not
 * available here). It simulates one module and the Gen2 tags in its field, read from the module's
 * serial port file, one item a line:
 *
 *   key <id> <value>
 *   tag <EPC words> <TID words> <rssi> [<user words> [<access password> [<kill password>]]]
 *
 * Ids, values and passwords are numbers as C writes them (0x.. for hex); words are hex, four digits a
 * word. Return codes are Ipj_Error values.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

enum {
    SUCCESS = 0, GENERAL_ERROR = 1, SET_KEY_READ_ONLY = 3, VALUE_INDEX_OUT_OF_RANGE = 24,
    BANK_INDEX_OUT_OF_RANGE = 25, GEN2_TAG_OTHER_ERROR = 0x01000001, GEN2_TAG_MEMORY_OVERRUN = 0x01000002,
    GEN2_TAG_MEMORY_LOCKED = 0x01000003, API_DEVICE_NOT_INITIALIZED = 0x02000001,
    API_SERIAL_PORT_ERROR = 0x02000002, API_INVALID_PARAMETER = 0x0200000B, MAC_NO_TAG_RESPONSE = 0x04000003
};
enum { OPERATION_READ = 1, OPERATION_WRITE = 2, OPERATION_KILL = 3, OPERATION_LOCK = 4 };
enum { RESERVED, EPC, TID, USER };          /* Gen2 memory banks */
enum { LOCK_PERMANENT = 1, LOCK_PASSWORD = 2 };   /* bits of a Gen2 lock action */

#define LAST_SYSTEM_KEY 0x1B
#define MAX_KEYS 64
#define MAX_VALUES 32
#define MAX_TAGS 32
#define MAX_WORDS 64
#define HEX_SIZE (MAX_WORDS * 4 + 1)

struct key { long id; int count; int values[MAX_VALUES]; };

struct tag {
    int bank[4][MAX_WORDS];
    int size[4];
    int lock[4];        /* the Gen2 lock action of each bank */
    int rssi, seen, killed;
};

static struct {
    int initialized, running;
    char port[256];
    int key_count, init_key_count, tag_count;
    struct key keys[MAX_KEYS], init_keys[MAX_KEYS];
    struct tag tags[MAX_TAGS];
} module;

static pthread_mutex_t mutex = PTHREAD_MUTEX_INITIALIZER;
static jobject reporter, advanced_reporter;

/* ---------------------------------------------------------------- words and tags */

static int parse_words(const char *hex, int *words) {
    int n = (int) strlen(hex) / 4;
    if (strlen(hex) % 4 != 0 || n > MAX_WORDS - 2) return -1;
    for (int i = 0; i < n; i++) {
        if (sscanf(hex + 4 * i, "%4x", (unsigned *) &words[i]) != 1) return -1;
    }
    return n;
}

static void to_hex(const jint *words, int n, char *hex) {
    hex[0] = 0;
    for (int i = 0; i < n && i < MAX_WORDS; i++) sprintf(hex + 4 * i, "%04X", words[i] & 0xFFFF);
}

/* The tag's EPC, which starts at word 2 of its EPC bank */
static void epc_hex(const struct tag *tag, char *hex) {
    to_hex(tag->bank[EPC] + 2, tag->size[EPC] - 2, hex);
}

/* Gen2 CRC-16 of the PC and EPC, kept in word 0 of the EPC bank */
static void update_crc(struct tag *tag) {
    unsigned crc = 0xFFFF;
    for (int i = 1; i < tag->size[EPC]; i++) {
        for (int bit = 15; bit >= 0; bit--) {
            int feedback = ((tag->bank[EPC][i] >> bit) ^ (crc >> 15)) & 1;
            crc = (crc << 1) & 0xFFFF;
            if (feedback) crc ^= 0x1021;
        }
    }
    tag->bank[EPC][0] = ~crc & 0xFFFF;
}

static long password(const struct tag *tag, int first_word) {
    return ((long) tag->bank[RESERVED][first_word] << 16) | tag->bank[RESERVED][first_word + 1];
}

static int add_tag(const char *line) {
    char epc[HEX_SIZE], tid[HEX_SIZE], user[HEX_SIZE] = "";
    long access = 0, kill = 0;
    struct tag *tag = &module.tags[module.tag_count];
    memset(tag, 0, sizeof *tag);
    if (module.tag_count == MAX_TAGS ||
        sscanf(line, "tag %256s %256s %d %256s %li %li", epc, tid, &tag->rssi, user, &access, &kill) < 3) return -1;
    tag->size[EPC] = parse_words(epc, tag->bank[EPC] + 2) + 2;
    tag->size[TID] = parse_words(tid, tag->bank[TID]);
    tag->size[USER] = parse_words(user, tag->bank[USER]);
    if (tag->size[EPC] < 2 || tag->size[TID] < 0 || tag->size[USER] < 0) return -1;
    tag->size[RESERVED] = 4;
    int passwords[4] = { (int) (kill >> 16) & 0xFFFF, (int) kill & 0xFFFF, (int) (access >> 16) & 0xFFFF, (int) access & 0xFFFF };
    memcpy(tag->bank[RESERVED], passwords, sizeof passwords);
    tag->bank[EPC][1] = (tag->size[EPC] - 2) << 11;     /* PC: the EPC's length in words */
    update_crc(tag);
    module.tag_count++;
    return 0;
}

static struct key *find_key(long id, int create) {
    for (int i = 0; i < module.key_count; i++) {
        if (module.keys[i].id == id) return &module.keys[i];
    }
    if (!create || module.key_count == MAX_KEYS) return NULL;
    struct key *key = &module.keys[module.key_count++];
    memset(key, 0, sizeof *key);
    key->id = id;
    return key;
}

/* Reads the module from its port file; the keys read are what resetReader restores. */
static jlong load(const char *port) {
    FILE *file = fopen(port, "r");
    if (file == NULL) return API_SERIAL_PORT_ERROR;
    char line[1024];
    long id, value;
    module.key_count = module.tag_count = 0;
    while (fgets(line, sizeof line, file)) {
        if (sscanf(line, "key %li %li", &id, &value) == 2) {
            struct key *key = find_key(id, 1);
            if (key != NULL) key->values[0] = (int) value, key->count = 1;
        } else if (strncmp(line, "tag", 3) == 0 && add_tag(line) != 0) {
            fclose(file);
            return API_SERIAL_PORT_ERROR;
        }
    }
    fclose(file);
    snprintf(module.port, sizeof module.port, "%s", port);
    memcpy(module.init_keys, module.keys, sizeof module.keys);
    module.init_key_count = module.key_count;
    return SUCCESS;
}

/* The tag in the field whose EPC, or TID, equals the given words, which skip words lead. */
static struct tag *select_tag(JNIEnv *env, jintArray selection, jboolean by_tid, int skip, char *given) {
    jsize n = (*env)->GetArrayLength(env, selection);
    jint *words = (*env)->GetIntArrayElements(env, selection, NULL);
    struct tag *found = NULL;
    to_hex(words, n, given);
    int bank = by_tid ? TID : EPC, first = by_tid ? 0 : 2;
    for (int t = 0; t < module.tag_count && found == NULL; t++) {
        struct tag *tag = &module.tags[t];
        if (tag->killed || n - skip != tag->size[bank] - first) continue;
        found = tag;
        for (int i = skip; i < n; i++) {
            if (words[i] != tag->bank[bank][first + i - skip]) found = NULL;
        }
    }
    (*env)->ReleaseIntArrayElements(env, selection, words, JNI_ABORT);
    return found;
}

/* ---------------------------------------------------------------- callbacks */

static jobject local_ref(JNIEnv *env, jobject global) {
    pthread_mutex_lock(&mutex);
    jobject ref = global ? (*env)->NewLocalRef(env, global) : NULL;
    pthread_mutex_unlock(&mutex);
    return ref;
}

static void set_global(JNIEnv *env, jobject *global, jobject value) {
    pthread_mutex_lock(&mutex);
    if (*global) (*env)->DeleteGlobalRef(env, *global);
    *global = value ? (*env)->NewGlobalRef(env, value) : NULL;
    pthread_mutex_unlock(&mutex);
}

static void tag_update(JNIEnv *env, jobject target, const char *data, const char *tag, int rssi, int count, int bank) {
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), "onTagUpdate",
                                           "(Ljava/lang/String;Ljava/lang/String;III)V");
    (*env)->CallVoidMethod(env, target, method, (*env)->NewStringUTF(env, data), (*env)->NewStringUTF(env, tag),
                           rssi, count, bank);
}

/* Reports a tag operation to the reporters that are set, and returns its code. */
static jlong report(JNIEnv *env, int operation, jlong code, const char *epc, const char *data) {
    jobject target = local_ref(env, reporter);
    if (target != NULL && operation != OPERATION_READ) {
        jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), "onTagStatus", "(I)V");
        (*env)->CallVoidMethod(env, target, method, (jint) code);
    }
    jobject advanced = local_ref(env, advanced_reporter);
    if (advanced != NULL && !(*env)->ExceptionCheck(env)) {
        jclass type = (*env)->FindClass(env, "de/quaritix/m2uhf_library/Enums$IpjTagOperationReport");
        jmethodID constructor = (*env)->GetMethodID(env, type, "<init>", "(IJLjava/lang/String;Ljava/lang/String;)V");
        jobject result = (*env)->NewObject(env, type, constructor, operation, code,
                                           (*env)->NewStringUTF(env, epc), (*env)->NewStringUTF(env, data));
        jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, advanced), "onTagOperationReport",
                                               "(Lde/quaritix/m2uhf_library/Enums$IpjTagOperationReport;)V");
        (*env)->CallVoidMethod(env, advanced, method, result);
    }
    return code;
}

/* ---------------------------------------------------------------- Main: the reader */

#define JNI(class, name) JNIEXPORT jlong JNICALL Java_de_quaritix_m2uhf_1library_##class##_##name

JNI(Main, initReader)(JNIEnv *env, jclass type, jstring port) {
    const char *path = (*env)->GetStringUTFChars(env, port, NULL);
    pthread_mutex_lock(&mutex);
    jlong code = load(path);
    module.initialized = code == SUCCESS;
    module.running = 0;
    pthread_mutex_unlock(&mutex);
    (*env)->ReleaseStringUTFChars(env, port, path);
    return code;
}

JNIEXPORT jboolean JNICALL Java_de_quaritix_m2uhf_1library_Main_isInitialized_1jni(JNIEnv *env, jclass type) {
    pthread_mutex_lock(&mutex);
    jboolean initialized = (jboolean) module.initialized;
    pthread_mutex_unlock(&mutex);
    return initialized;
}

/* what: 0 deinit, 1 reset, 2 start, 3 stop */
static jlong reader(int what) {
    pthread_mutex_lock(&mutex);
    jlong code = module.initialized ? SUCCESS : API_DEVICE_NOT_INITIALIZED;
    if (code == SUCCESS) {
        module.running = what == 2;
        if (what == 0) module.initialized = 0;
        if (what == 1) memcpy(module.keys, module.init_keys, sizeof module.keys), module.key_count = module.init_key_count;
        for (int t = 0; what == 2 && t < module.tag_count; t++) module.tags[t].seen = 0;
    }
    pthread_mutex_unlock(&mutex);
    return code;
}

JNI(Main, deInitReader)(JNIEnv *env, jclass type) { return reader(0); }
JNI(Main, resetReader)(JNIEnv *env, jclass type) { return reader(1); }
JNI(Main, startReader_1jni)(JNIEnv *env, jclass type) { return reader(2); }
JNI(Main, stopReader_1jni)(JNIEnv *env, jclass type) { return reader(3); }

JNIEXPORT void JNICALL Java_de_quaritix_m2uhf_1library_Main_SetCallback(JNIEnv *env, jobject main, jobject target) {
    set_global(env, &reporter, target);
}

JNIEXPORT void JNICALL Java_de_quaritix_m2uhf_1library_Main_SetAdvancedCallback(JNIEnv *env, jobject main, jobject target) {
    set_global(env, &advanced_reporter, target);
}

/* One inventory round: every tag in the field is reported with the times it was seen since the start. */
JNI(Main, receiveTags)(JNIEnv *env, jclass type) {
    char epc[MAX_TAGS][HEX_SIZE], tid[MAX_TAGS][HEX_SIZE];
    int rssi[MAX_TAGS], seen[MAX_TAGS], n = 0;
    usleep(100 * 1000);
    pthread_mutex_lock(&mutex);
    jlong code = !module.initialized ? API_DEVICE_NOT_INITIALIZED
               : access(module.port, F_OK) != 0 ? API_SERIAL_PORT_ERROR : SUCCESS;
    for (int t = 0; code == SUCCESS && module.running && t < module.tag_count; t++) {
        struct tag *tag = &module.tags[t];
        if (tag->killed) continue;
        epc_hex(tag, epc[n]);
        to_hex(tag->bank[TID], tag->size[TID], tid[n]);
        rssi[n] = tag->rssi;
        seen[n++] = ++tag->seen;
    }
    pthread_mutex_unlock(&mutex);
    jobject target = local_ref(env, reporter);
    for (int i = 0; target != NULL && i < n && !(*env)->ExceptionCheck(env); i++) {
        tag_update(env, target, epc[i], tid[i], rssi[i], seen[i], -1);
    }
    return code;
}

/* ---------------------------------------------------------------- Main: tag operations */

/* Selects the tag and checks the bank; on SUCCESS the mutex stays locked for the operation. */
static jlong begin(JNIEnv *env, jintArray selection, jboolean by_tid, int skip, int bank, struct tag **tag,
                   char *given, char *epc) {
    pthread_mutex_lock(&mutex);
    *tag = NULL;
    jlong code = API_DEVICE_NOT_INITIALIZED;
    if (module.initialized) {
        *tag = select_tag(env, selection, by_tid, skip, given);
        code = *tag == NULL ? MAC_NO_TAG_RESPONSE : bank < -1 || bank > USER ? API_INVALID_PARAMETER : SUCCESS;
    } else {
        given[0] = 0;
    }
    if (*tag != NULL) epc_hex(*tag, epc);
    else strcpy(epc, given);
    if (code != SUCCESS) pthread_mutex_unlock(&mutex);
    return code;
}

/* Whether a bank locked with the access password (10) or for ever (11) keeps this access out. */
static int locked(const struct tag *tag, int bank, int write, jlong given_password) {
    int lock = tag->lock[bank];
    if (!(lock & LOCK_PASSWORD) || (!write && bank != RESERVED)) return 0;
    return (lock & LOCK_PERMANENT) || given_password != password(tag, 2);
}

JNI(Main, readTag_1jni)(JNIEnv *env, jclass type, jintArray selection, jboolean by_tid, jint bank, jint address,
                        jint count, jlong given_password) {
    char given[HEX_SIZE], epc[HEX_SIZE], data[HEX_SIZE] = "";
    struct tag *tag;
    int rssi = 0;
    jlong code = begin(env, selection, by_tid, 0, bank, &tag, given, epc);
    if (code == SUCCESS) {
        if (bank < 0 || count < 0) code = API_INVALID_PARAMETER;
        else if (locked(tag, bank, 0, given_password)) code = GEN2_TAG_MEMORY_LOCKED;
        else if ((count = count ? count : tag->size[bank] - address) <= 0 || address + count > tag->size[bank])
            code = GEN2_TAG_MEMORY_OVERRUN;   /* a count of 0 reads to the bank's end */
        else to_hex(tag->bank[bank] + address, count, data), rssi = tag->rssi;
        pthread_mutex_unlock(&mutex);
    }
    jobject target = local_ref(env, reporter);
    if (code == SUCCESS && target != NULL) tag_update(env, target, data, given, rssi, 1, bank);
    return report(env, OPERATION_READ, code, epc, data);
}

JNI(Main, writeTag_1jni)(JNIEnv *env, jclass type, jintArray selection, jboolean by_tid, jintArray words, jint bank,
                         jint address, jlong given_password) {
    char given[HEX_SIZE], epc[HEX_SIZE];
    struct tag *tag;
    jlong code = begin(env, selection, by_tid, 0, bank, &tag, given, epc);
    if (code == SUCCESS) {
        jsize n = (*env)->GetArrayLength(env, words);
        if (bank < 0) code = API_INVALID_PARAMETER;
        else if (locked(tag, bank, 1, given_password)) code = GEN2_TAG_MEMORY_LOCKED;
        else if (address + n > tag->size[bank]) code = GEN2_TAG_MEMORY_OVERRUN;
        else {
            jint *data = (*env)->GetIntArrayElements(env, words, NULL);
            for (int i = 0; i < n; i++) tag->bank[bank][address + i] = data[i] & 0xFFFF;
            (*env)->ReleaseIntArrayElements(env, words, data, JNI_ABORT);
            if (bank == EPC) update_crc(tag);
            epc_hex(tag, epc);
        }
        pthread_mutex_unlock(&mutex);
    }
    return report(env, OPERATION_WRITE, code, epc, "");
}

JNI(Main, killTag_1jni)(JNIEnv *env, jclass type, jintArray pc_and_epc, jboolean by_tid, jlong given_password) {
    char given[HEX_SIZE], epc[HEX_SIZE];
    struct tag *tag;
    jlong code = begin(env, pc_and_epc, by_tid, by_tid ? 0 : 1, RESERVED, &tag, given, epc);
    if (code == SUCCESS) {
        if (given_password == 0 || given_password != password(tag, 0)) code = GEN2_TAG_OTHER_ERROR;
        else tag->killed = 1;
        pthread_mutex_unlock(&mutex);
    }
    return report(env, OPERATION_KILL, code, epc, "");
}

/* bank -1 locks every bank */
JNI(Main, lockTag_1jni)(JNIEnv *env, jclass type, jintArray selection, jboolean by_tid, jint bank, jint action,
                        jlong given_password) {
    char given[HEX_SIZE], epc[HEX_SIZE];
    struct tag *tag;
    jlong code = begin(env, selection, by_tid, 0, bank, &tag, given, epc);
    if (code == SUCCESS) {
        int first = bank < 0 ? RESERVED : bank, last = bank < 0 ? USER : bank;
        if (action < 0 || action > 3) code = API_INVALID_PARAMETER;
        else if (given_password == 0 || given_password != password(tag, 2)) code = GEN2_TAG_OTHER_ERROR;
        for (int b = first; code == SUCCESS && b <= last; b++) {
            if ((tag->lock[b] & LOCK_PERMANENT) && tag->lock[b] != action) code = GEN2_TAG_MEMORY_LOCKED;
        }
        for (int b = first; code == SUCCESS && b <= last; b++) tag->lock[b] = action;
        pthread_mutex_unlock(&mutex);
    }
    return report(env, OPERATION_LOCK, code, epc, "");
}

/* ---------------------------------------------------------------- Get and Set: the module's keys */

JNIEXPORT jint JNICALL Java_de_quaritix_m2uhf_1library_Get_jni_1getKey(JNIEnv *env, jclass type, jlong id, jint bank,
                                                                      jint index) {
    pthread_mutex_lock(&mutex);
    struct key *key = module.initialized && bank == 0 && index >= 0 && index < MAX_VALUES ? find_key(id, 0) : NULL;
    jint value = key != NULL ? key->values[index] : 0;
    pthread_mutex_unlock(&mutex);
    return value;
}

JNIEXPORT jobject JNICALL Java_de_quaritix_m2uhf_1library_Get_jni_1getKeyInfo(JNIEnv *env, jclass type, jlong id,
                                                                             jobject info) {
    pthread_mutex_lock(&mutex);
    struct key *key = module.initialized ? find_key(id, 0) : NULL;
    int count = key != NULL ? key->count : 0;
    pthread_mutex_unlock(&mutex);
    jclass info_type = (*env)->GetObjectClass(env, info);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, info_type, "count", "I"), count);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, info_type, "length", "I"), count * (int) sizeof(jint));
    return info;
}

JNIEXPORT jstring JNICALL Java_de_quaritix_m2uhf_1library_Get_jni_1getInfo(JNIEnv *env, jclass type) {
    char info[512] = "";
    pthread_mutex_lock(&mutex);
    if (module.initialized) {
        struct key *product = find_key(0x0A, 0), *sku = find_key(0x13, 0), *region = find_key(0x20, 0);
        int tags = 0;
        for (int t = 0; t < module.tag_count; t++) tags += !module.tags[t].killed;
        snprintf(info, sizeof info, "port %s|product %d|sku %d|region %d|tags %d", module.port,
                 product ? product->values[0] : 0, sku ? sku->values[0] : 0, region ? region->values[0] : 0, tags);
    }
    pthread_mutex_unlock(&mutex);
    return (*env)->NewStringUTF(env, info);
}

JNI(Set, jni_1setKey)(JNIEnv *env, jclass type, jlong id, jint bank, jint index, jint value) {
    pthread_mutex_lock(&mutex);
    jlong code = !module.initialized ? API_DEVICE_NOT_INITIALIZED
               : id <= LAST_SYSTEM_KEY ? SET_KEY_READ_ONLY
               : bank != 0 ? BANK_INDEX_OUT_OF_RANGE
               : index < 0 || index >= MAX_VALUES ? VALUE_INDEX_OUT_OF_RANGE : SUCCESS;
    struct key *key = code == SUCCESS ? find_key(id, 1) : NULL;
    if (key != NULL) {
        key->values[index] = value;
        if (index >= key->count) key->count = index + 1;
    } else if (code == SUCCESS) {
        code = GENERAL_ERROR;
    }
    pthread_mutex_unlock(&mutex);
    return code;
}
