/*
 * Runs follow-up steps chosen by mode, each reading its four stored objects differently. Mode 0
 * turns an alias lookup Result into a placed call or a status message. Modes 1 and 2 finish an
 * alias-availability check in settings and in the setup wizard, first re-enabling the button that
 * started it. Mode 3 cancels one work item on every scheduler and then schedules again. In modes 1
 * and 2, an alias that is unheld or registered to the number in third counts as free.
 */
package app.dialer;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import androidx.work.impl.WorkDatabase;

import androidx.appcompat.app.AlertDialog;
import androidx.work.Configuration;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.model.WorkGenerationalId;

import app.core.Result;

import kotlin.Result.Failure;
import kotlin.jvm.internal.Intrinsics;

import dev.dradavan.app.MainActivity;
import dev.dradavan.app.R;
import dev.dradavan.app.SettingsActivity;
import dev.dradavan.app.SetupWizardActivity;

import java.util.List;


public final class MultiStepTask implements Runnable {
	public final   int mode;
	public final Object first;
	public final Object second;
	public final Object extra;
	public final Object third;

	public MultiStepTask(Object first, Object second, Object extra, Object third, int mode) {
		this.mode = mode;
		this.first  = first;
		this.second = second;
		this.extra  = extra;
		this.third  = third;
	}

	@Override
	public final void run() {
		Object first  = this.first;
		Object second = this.second;
		Object extra  = this.extra;
		Object third  = this.third;
		switch (this.mode) {
			case 0: {
				// exceptionOrNull is null on success. The value is then the matching number, or
				// null when no one holds the alias.
				Object value = ((Result) this.first).value;
				Throwable  err = Result.exceptionOrNull(value);
				if (err == null) {
					String match = (String)value;
					if (match == null) {
						((TextView)this.second).setText("No one is registered as \"" + ((String)this.extra) + '\"');
					} else {
						((MainActivity ) this.third).placeCall(match);
						((TextView)this.second).setText("Placing secure call…");
					}
				} else {
					((TextView)this.second).setText("Lookup failed: " + err.getMessage());
				}
				break;
			}

			case 1: {
				// second holds the raw check outcome: a Failure, a null number or the number that
				// holds the alias.
				String alias = (String)extra;

				Button saveAliasBtn = (Button)((SettingsActivity)first).findViewById(R.id.SettingsSave);
				saveAliasBtn.setEnabled(true);
				Object checkResult = second;
				// When the check itself fails, the alias is still saved and registration runs,
				// leaving the server to reject a real conflict.
				if (checkResult instanceof Failure) {
					TextView statusText = ((SettingsActivity)first).statusText;
					if (statusText != null) {
						statusText.setText("Couldn't check whether \"" + alias + "\" is taken -- saving anyway; the server still rejects a real conflict.");
						Intrinsics.checkNotNullParameter(alias, "name");
						((SettingsActivity)first).getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit().putString("my_name", alias).apply();
						((SettingsActivity)first).registerNumber();
					} else {
						// statusText is late-initialized. If it is unset, this throws before the
						// alias is saved.
						Intrinsics.throwUninitializedPropertyAccessException("statusText");
						throw null;
					}
				} else {
					// checkResult cannot be a Failure at this point, so the value is always cast
					// directly.
					String registeredNumber = (String)(checkResult instanceof Failure ? null : checkResult);
					// Only a different number holding the alias blocks the save, for example
					// "5551" against third "5552". A null result or the same number saves.
					if (registeredNumber != null && !registeredNumber.equals((String) third)) {
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder((SettingsActivity)first);
												dialogBuilder.setTitle("Alias already taken");
						dialogBuilder.setMessage("\"" + alias + "\" is already registered by a different number. Choose a different alias.");
						dialogBuilder.setPositiveButton("OK", null);
												dialogBuilder.create().show();
					} else {
						Intrinsics.checkNotNullParameter(alias, "name");
						((SettingsActivity)first).getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit().putString("my_name", alias).apply();
						TextView statusText = ((SettingsActivity)first).statusText;
						if (statusText != null) {
							// In this branch the alias is already saved before statusText is
							// checked.
							statusText.setText("Saving alias…");
							((SettingsActivity)first).registerNumber();
						} else {
							Intrinsics.throwUninitializedPropertyAccessException("statusText");
							throw null;
						}
					}
				}
				break;
			}
			case 2: {
				String alias = (String)extra;

				Button finishBtn = (Button)((SetupWizardActivity)first).findViewById(R.id.btn_continue_4);
				finishBtn.setEnabled(true);
				// Breaking out of the label skips the final showPage(5). A failed check sets an
				// error on the input but still advances, while a conflicting number leaves the
				// wizard on its current page.
				label:
				{
					Object checkResult = second;
					if (checkResult instanceof Failure) {
						TextView aliasInput = ((SetupWizardActivity) first).aliasInput;
						if (aliasInput != null) {
							aliasInput.setError("Couldn't check whether \"" + alias + "\" is taken");
							((SetupWizardActivity) first).showPage(5);
							break label;
						} else {
							Intrinsics.throwUninitializedPropertyAccessException("aliasInput");
							throw null;
						}
					}

					String registeredNumber = (String)(checkResult instanceof Failure ? null : checkResult);
					if (registeredNumber != null && !registeredNumber.equals((String) third)) {
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder((SetupWizardActivity) first);
												dialogBuilder.setTitle("Alias already taken");
						dialogBuilder.setMessage("\"" + alias + "\" is already registered by a different number. Choose a different alias, or leave it blank.");
						dialogBuilder.setPositiveButton("OK", null);
												dialogBuilder.create().show();
						break label;
					}

					((SetupWizardActivity) first).showPage(5);
				}
				break;
			}

			case 3: {
				List schedulers = (List)this.first;

				// The work spec id is cancelled on every scheduler before schedule runs over the
				// same list.
				for (Scheduler scheduler : (List<Scheduler>) schedulers) {
					scheduler.cancel(((WorkGenerationalId)this.second).getWorkSpecId());
				}

				Schedulers.schedule((Configuration)this.extra, (WorkDatabase)this.third, schedulers);
				break;
			}

		}
	}
}
