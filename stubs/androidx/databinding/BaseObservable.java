// Stand-in for androidx.databinding.BaseObservable (databinding-runtime), which no registry here
// serves. Constants extends it; nothing calls its members.

package androidx.databinding;

public class BaseObservable {
}
