package com.tencent.gcloud.gpm.gem.core.login;

/**
 * One event of a login stage, kept by LoginEventHub under its category.
 */
final class LoginEvent {
}
