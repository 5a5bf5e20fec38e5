// The cloud functions that the app calls through ParseCloud (see ParseApi), doing their work on the database.

Parse.Cloud.define('registerUser', async (request) => {
  const phoneNumber = request.params.phoneNumber;
  if (!phoneNumber) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'A phone number is required');
  }
  const user = new Parse.Object('UserTable2');
  user.set('phoneNumber', phoneNumber);
  await user.save(null, { useMasterKey: true });
  return user.id;
});

Parse.Cloud.define('forgotPassword', async (request) => {
  const phoneNumber = request.params.phoneNumber;
  const user = await new Parse.Query('UserTable2').equalTo('phoneNumber', phoneNumber).first({ useMasterKey: true });
  if (!user) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No account holds this phone number');
  }
  const forgot = new Parse.Object('ForgotPasswordRequest');
  forgot.set('phoneNumber', phoneNumber);
  forgot.set('user', user);
  await forgot.save(null, { useMasterKey: true });
  return forgot.id;
});

Parse.Cloud.define('unlockGame', async (request) => {
  const unlock = new Parse.Object('UnlockGameRequest');
  unlock.set('userName', request.params.userName);
  unlock.set('supportEmail', request.params.supportEmail);
  await unlock.save(null, { useMasterKey: true });
  return unlock.id;
});
